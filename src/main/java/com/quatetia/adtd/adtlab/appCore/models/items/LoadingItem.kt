package com.quatetia.adtd.adtlab.appCore.models.items

class LoadingItem : ListItem() {
    /**
     * Has no fields, so only this fixed value tells it apart.
     */
    override fun getTypeItem(): Int
        = 3
}
