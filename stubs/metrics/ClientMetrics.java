package metrics;

/* Stand-in for a library internal that no job reaches; it only lets CallbackHandler compile. */
public class ClientMetrics {
}
