/*
 * Mutable integer x/y pair used for screen points and board cells, compared by coordinates through
 * samePosition.
 */
package unnamed;

/** 
 * точка.
 */
public final class Point {

    /**
     * координта точки.
     */
    public int x, y;    

    public Point() {
    }

    public Point(int x, int y) {
            setPosition(x, y);
    }

    /**
     * Copies the coordinates, so later changes to p leave this point unchanged.
     */
    public Point(Point p) {
        setPosition(p.x, p.y);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final boolean samePosition(Point p) {
        return x == p.x && y == p.y;
    }
}
