// Stand-in for the quick adapter library (not served here).
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
