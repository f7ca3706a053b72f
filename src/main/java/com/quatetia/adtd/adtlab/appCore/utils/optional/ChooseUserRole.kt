/*
 * Shows an alert dialog that lists the given user roles and passes the tapped role to
 * onChooseUserRole. Each role becomes a RoleItem holding its title. Each RoleItem is then put in a
 * map under the two private keys: the adapter binds the title key to tvRoleTitle, and the item key
 * is read back when a row is tapped. With a null context no dialog is shown and the callback never
 * runs.
 */
package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.details.data.ListActionAdapter
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.models.items.RoleItem
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.firebase.models.getRoleTitle

fun showChooseUserRoleDialog(
		context: Context?,
		roles: ArrayList<UserRole>,
		onChooseUserRole: (UserRole) -> Unit
) {
	val list = ArrayList<RoleItem>()
	roles.forEach { role -> list.add(RoleItem(getRoleTitle(role), role)) }

	if (context != null) {
		val builder = AlertDialog.Builder(context)
		builder.setIcon(R.mipmap.ic_launcher)
		builder.setTitle(R.string.choose_role)

		val aList: ArrayList<MutableMap<String, Any>> =
				ArrayList(list.size)
		for (item in list) {
			val hm: MutableMap<String, Any> = HashMap()
			hm[ATTRIBUTE_ROLE_TITLE] = item.text
			hm[ATTRIBUTE_ROLE] = item
			aList.add(hm)
		}

		val from = arrayOf(ATTRIBUTE_ROLE_TITLE)
		val to = intArrayOf(R.id.tvRoleTitle)

		val adapter = ListActionAdapter(
				context,
				aList,
				R.layout.list_role_layout_item,
				from,
				to
		)

		// Cancel closes the dialog without calling onChooseUserRole.
		builder.setNegativeButton(
				AppDTLab.context.getString(R.string.cancel)
		) { dialog, _ -> dialog.cancel() }

		// which is the row position in aList, which keeps the same order as roles.
		builder.setAdapter(adapter) { dialog: DialogInterface, which: Int ->
			val map = adapter.getItem(which)
			// The callback runs only when the stored value is a RoleItem; the dialog is closed in
			// every case.
			when (val listItem = map[ATTRIBUTE_ROLE]) {
				is RoleItem -> {
					onChooseUserRole(listItem.role)
				}
			}
			dialog.cancel()
		}
		builder.show()
	}
}

private const val ATTRIBUTE_ROLE: String = "role"
private const val ATTRIBUTE_ROLE_TITLE: String = "role_title"
