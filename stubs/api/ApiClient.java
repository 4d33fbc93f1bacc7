// Stand-in for a library internal that no job reaches; it only lets CompatUtils compile.
package api;

public interface ApiClient {
}
