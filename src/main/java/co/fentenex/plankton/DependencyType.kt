/*
 * Selects which DependencyRegistry class list gates an annotated method.
 */
package co.fentenex.plankton

enum class DependencyType {
    Ad,
    Firebase,
    PlayServices
}
