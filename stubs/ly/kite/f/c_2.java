// Stands in for the print-ordering SDK's order-placed listener (ly.kite, not served).
package ly.kite.f;

public interface c_2 {

    void a(g order);
}
