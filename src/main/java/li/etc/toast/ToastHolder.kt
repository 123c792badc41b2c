/*
 * Declares an empty class whose companion object has no members.
 */
package li.etc.toast

class ToastHolder() {

  companion object
}
