// Stands in for the print-ordering SDK's product screen (ly.kite, not served). It shows the product
// id and one row per image source that the customiser's b() lists, in their order; a photo picked
// from a source joins the product, and "Add to basket" puts the product with its photos into the
// basket as one line.
package ly.kite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ly.kite.i.b_2;

public class ProductActivity extends Activity {

    private ly.kite.journey.a_2[] sources = new ly.kite.journey.a_2[0];
    private ArrayList<b_2> assets;
    private TextView photoCount;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final a_2 sdk = a_2.a(this);
        final String productId = getIntent().getStringExtra("product");
        assets = (ArrayList<b_2>) getIntent().getSerializableExtra("assets");
        d_2 customiser = sdk.customiser();
        if (customiser != null) {
            sources = customiser.b();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView product = new TextView(this);
        product.setText(productId);
        layout.addView(product);
        for (int i = 0; i < sources.length; i++) {
            final int requestCode = i;
            Button source = new Button(this);
            source.setText(sources[i].getClass().getName());
            source.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(sources[requestCode].a(ProductActivity.this), requestCode);
                }
            });
            layout.addView(source);
        }
        photoCount = new TextView(this);
        layout.addView(photoCount);
        Button add = new Button(this);
        add.setText("Add to basket");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assets.isEmpty()) {
                    Toast.makeText(ProductActivity.this, "Add a photo first", Toast.LENGTH_SHORT).show();
                    return;
                }
                sdk.addToBasket(productId, assets);
                finish();
            }
        });
        layout.addView(add);
        setContentView(layout);
        showPhotoCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode < sources.length) {
            assets.addAll(sources[requestCode].a(data));
            showPhotoCount();
        }
    }

    private void showPhotoCount() {
        photoCount.setText("Photos: " + assets.size());
    }
}
