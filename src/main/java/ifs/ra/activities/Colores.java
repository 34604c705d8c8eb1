/*
 * Shows a grid of eight image swatches and returns the one tapped to the calling activity as an
 * integer code. onCreate inflates the layout and then binds every swatch to this activity as its
 * click listener. onClick maps the tapped view's id to a fixed code, puts it in the result intent
 * and closes the screen. Leaving by the system back button sets no result, so the caller then gets
 * RESULT_CANCELED.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import ifs.ra.R;

public class Colores extends BaseActivity  implements View.OnClickListener {

    /**
     * Swatch views filled by CapturarTodosLosControleVisuales; each one is a tap target whose id
     * selects a code in onClick.
     */
    ImageView imbnegro;
    ImageView imbblanco;
    ImageView imbrojo;
    ImageView imbamarillo;
    ImageView imbverde;
    ImageView imblila;
    ImageView imbgris;
    ImageView imbazul;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.colores);
        // Runs after setContentView because findViewById only finds views of the inflated layout
        // and returns null before it.
        CapturarTodosLosControleVisuales();
    }
    /**
     * Looks up the eight swatches and registers this activity on each. Every id must exist in
     * R.layout.colores, otherwise findViewById yields null and the setOnClickListener call throws.
     */
    public void CapturarTodosLosControleVisuales() {
        imbnegro =(ImageView) findViewById(R.id.imbnegro);
        imbblanco= (ImageView) findViewById(R.id.imbblanco);
        imbrojo=(ImageView) findViewById(R.id.imbrojo);
        imbamarillo=(ImageView) findViewById(R.id.imbamarillo);
        imbverde=(ImageView) findViewById(R.id.imbverde);
        imblila=(ImageView) findViewById(R.id.imblila);
        imbgris=(ImageView) findViewById(R.id.imbgris);
        imbazul=(ImageView) findViewById(R.id.imbazul);
        imbazul.setOnClickListener(this);
        imbnegro.setOnClickListener(this);
        imbblanco.setOnClickListener(this);
        imbrojo.setOnClickListener(this);
        imbamarillo.setOnClickListener(this);
        imbverde.setOnClickListener(this);
        imblila.setOnClickListener(this);
        imbgris.setOnClickListener(this);
    }

    // Returns the chosen color code to the caller under the "COLOR" key
    @Override
    public void onClick(View v) {
        // Each branch builds a fresh Bundle holding one int, attaches it to an empty Intent, sets
        // RESULT_OK and finishes. The caller reads the value back with
        // getExtras().getInt("COLOR"); for example, tapping imbrojo returns COLOR = 3 and tapping
        // imbgris returns 9. A view id that matches no case does nothing and the screen stays
        // open.
        switch(v.getId()) {
            case R.id.imbazul:
            {
                Bundle paquete = new Bundle();

                paquete.putInt("COLOR", 4);
                Intent i = new Intent();
                i.putExtras(paquete);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
            case R.id.imbnegro:
            {
                Bundle paquete = new Bundle();

                paquete.putInt("COLOR", 1);
                Intent i = new Intent();
                i.putExtras(paquete);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
            case R.id.imbblanco:
            {
                Bundle paquete = new Bundle();

                paquete.putInt("COLOR", 2);
                Intent i = new Intent();
                i.putExtras(paquete);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
            case R.id.imbrojo:
            {
                Bundle paquete = new Bundle();

                paquete.putInt("COLOR", 3);
                Intent i = new Intent();
                i.putExtras(paquete);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
            case R.id.imbamarillo:
            {
                Bundle paquete = new Bundle();

                paquete.putInt("COLOR", 6);
                Intent i = new Intent();
                i.putExtras(paquete);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
            case R.id.imbverde:
            {
                Bundle paquete = new Bundle();

                paquete.putInt("COLOR", 5);
                Intent i = new Intent();
                i.putExtras(paquete);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
            case R.id.imblila:
            {
                Bundle paquete = new Bundle();

                paquete.putInt("COLOR", 8);
                Intent i = new Intent();
                i.putExtras(paquete);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
            case R.id.imbgris:
            {
                Bundle paquete = new Bundle();

                paquete.putInt("COLOR", 9);
                Intent i = new Intent();
                i.putExtras(paquete);
                setResult(RESULT_OK, i);
                finish();
                break;
            }

        }
    }
}
