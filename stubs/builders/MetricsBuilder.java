package builders;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public class MetricsBuilder {
    public MetricsBuilder(int kind) {
    }
}
