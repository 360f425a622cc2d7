package app.live;

public interface DragListener {
    /**
     * provide corresponding delta of x、y
     * @param deltaX delta coordinate of x
     * @param deltaY delta coordinate of y
     */
    void onDrag(float deltaX,float deltaY);
}
