/*
 * Groups shared values as companion properties, so callers read them without an instance; for
 * example, Constants.CanvasType.template is 3.
 */
package constant

/**
 * Values shared by the screens.
 */
class Constants {

    /**
     * What the editor was opened for. The editor sends its canvas type back to the router as the
     * func type, so each value means the same in both.
     */
    class CanvasType {
        /**
         * Plain Ints from 0 to 3, compared by number; nothing here rules out other values.
         */
        companion object {
            /** Opened for nothing yet. */
            val defaultMode = 0

            /** Photos laid out in a layout of cells. */
            val layout = 1

            /** One photo to decorate. */
            val photo = 2

            /** Photos put into a template. */
            val template = 3
        }
    }
}
