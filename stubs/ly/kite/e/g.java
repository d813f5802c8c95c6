// Stands in for the print-ordering SDK's catalogue consumer (ly.kite, not served).
package ly.kite.e;

public interface g {

    void a(d_2 catalogue);

    void a(Exception error);

    void a();
}
