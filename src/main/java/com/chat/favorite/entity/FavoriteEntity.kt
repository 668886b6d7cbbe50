/*
 * Models one favorite row as the server's JSON fills it. itemType returns type, so multi-type
 * adapters choose the row layout from it.
 */
package com.chat.favorite.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A favorite as the server sends it. type: 0 the empty-list row, 1 text, 2 image, 5 video, 17 note. */
class FavoriteEntity : MultiItemEntity {
    var type = 0
    var unique_key: String? = null
    var author_uid: String? = null
    var author_name: String? = null
    var author_avatar: String? = null
    var created_at: String? = null
    /**
     * Holds the raw values as JSON parsing produced them; readers cast them per key.
     */
    var payload: MutableMap<String, Any>? = null

    /** Whether the row shows its selection box (multi-select). */
    var isSelectable = false

    /** Whether the row is checked in multi-select. */
    var isChecked = false

    override val itemType get() = type
}
