/*
 * Holds one saved game: its file name, its data text and its description.
 */
package co.fentenex.plankton.savegame

data class SaveGameEntity(val fileName: String, val data: String, val description: String)
