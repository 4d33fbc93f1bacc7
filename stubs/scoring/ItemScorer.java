// Stand-in for a library internal that no job reaches; it only lets CompatUtils compile.
package scoring;

public class ItemScorer {

    public ItemScorer(int kind) {
    }

    public int getWeight(Object item) {
        return 0;
    }

    public boolean isItalic(Object item) {
        return false;
    }
}
