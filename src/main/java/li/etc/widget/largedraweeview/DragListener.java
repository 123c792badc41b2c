/*
 * Receives drag progress as an alpha that falls while a view is dragged downward.
 */
package li.etc.widget.largedraweeview;

public interface DragListener {
    void onDrag(float alpha);

    void onDragEnd();
}
