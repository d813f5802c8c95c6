// Stands in for the print-ordering SDK's Instagram photo source (ly.kite, not served): it opens
// Instagram's sign-in with the client id and redirect given to ly.kite.a_2.a(id, redirect).
package ly.kite.instagramphotopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class b_2 extends ly.kite.journey.a_2 {

    @Override
    public Intent a(Context context) {
        String[] instagram = ly.kite.a_2.a(context).instagram();
        Uri uri = Uri.parse("https://api.instagram.com/oauth/authorize/").buildUpon()
                .appendQueryParameter("client_id", instagram[0])
                .appendQueryParameter("redirect_uri", instagram[1])
                .appendQueryParameter("response_type", "token").build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
