/*
 * Callback for a click on a list item, given the item and its position.
 */
package app.paymentsheet;

public interface ItemListener<T> {
    void onItemClick(T item, int position);
}
