/*
 * Holds a note's fields as Gson reads and writes them; fields missing from the JSON keep these
 * defaults.
 */
package com.chat.note.entity

/**
 * What a favorite or a chat message holds of a note. type: 1 text, 2 cover image, 3 video cover,
 * 4 images (resource is then a JSON array of objects with "url"). An empty version marks an old
 * note, which is loaded by its key.
 */
class NoteSnapshot {
    var title = ""
    var summary = ""
    var type = 1
    var resource = ""
    var version = ""
    var note_no = ""
    var resource_type = ""
}
