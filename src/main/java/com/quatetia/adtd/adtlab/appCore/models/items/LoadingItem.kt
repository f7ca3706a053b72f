/*
 * List item that marks a loading row by returning the TYPE_ITEM_LOADING view type.
 */
package com.quatetia.adtd.adtlab.appCore.models.items

import com.quatetia.adtd.adtlab.appCore.ConstantsValues

class LoadingItem : ListItem() {
    override fun getTypeItem(): Int
        = ConstantsValues.TYPE_ITEM_LOADING
}
