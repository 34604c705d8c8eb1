/*
 * Previews a photo file passed as PATH, shown turned by the ROTATE extra, and lets the user rotate
 * it in 90-degree steps, edit it in Modificarfoto, retake it or save it. Saving returns RESULT_OK
 * with PATH and SALIR, where SALIR tells the caller whether to leave or take another photo. With a
 * non-zero rotation, SaveImage first writes a rotated PNG beside the original and returns that
 * path instead. Retake and Back both return RESULT_CANCELED, with SALIR false and true
 * respectively. A finished edit comes back through onActivityResult with request 450.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import ifs.ra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Savephoto extends BaseActivity {
    ImageView imagen,iveditar,iveditarv;
    String ruta ="";
    /**
     * rotate is the current view rotation in degrees; rotateini is the one passed in, used to tell
     * whether the user has rotated since opening.
     */
    Integer rotate=0,rotateini =0 ;
    /**
     * Path handed back to the caller; it starts as ruta and changes after a rotated save or an
     * edit.
     */
    String pathnew ="";
    /**
     * accionSalir becomes SALIR; SaveImageActive is set false once a save task runs; save picks
     * between finishing and opening the editor after that task.
     */
    Boolean accionSalir = false, SaveImageActive = true,save=true,editando=false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle oBundle = getIntent().getExtras();
        ruta = oBundle.getString("PATH");
        rotateini=rotate = oBundle.getInt("ROTATE");
        setContentView(R.layout.savephoto);
        imagen = (ImageView) findViewById(R.id.imv1);
        ImageView ivguardar= (ImageView) findViewById(R.id.ivguardar);
        ImageView ivguardaramas= (ImageView) findViewById(R.id.ivguardarmas);
        ImageView ivrepetir= (ImageView) findViewById(R.id.ivrepetir);
         iveditar= (ImageView) findViewById(R.id.iveditar);
         iveditarv= (ImageView) findViewById(R.id.iveditarv);
        ImageView ivguardarv = (ImageView) findViewById(R.id.ivguardarv);
        ImageView ivguardaramasv = (ImageView) findViewById(R.id.ivguardarmasv);
        ImageView ivrepetirv = (ImageView) findViewById(R.id.ivrepetirv);
        ImageView ivrotate= (ImageView) findViewById(R.id.ivrotate);
        pathnew=ruta;

        ivrotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from 0 run 90, 180, 270, 360, 450; only a value above 360 resets, so the
                // click after 450 gives 0.
                if (rotate>360){
                    rotate=0;
                }else{
                    rotate=rotate+90;
                }
                // Editing is hidden while the rotation differs from the starting one; coming back
                // to it shows only iveditar again.
                if (!rotate.equals(rotateini)){
                    iveditar.setVisibility(View.INVISIBLE);
                    iveditarv.setVisibility(View.INVISIBLE);
                }else{
                    iveditar.setVisibility(View.VISIBLE);
                }
                // Only the view turns here; the file itself changes only when SaveImage writes a
                // rotated copy.
                imagen.setRotation(rotate);
            }
        });



        // Both save buttons set accionSalir true so the caller leaves after this photo.
        ivguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accionSalir = true;
                savephoto();
            }
        });
        ivguardarv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accionSalir = true;
                savephoto();
            }
        });
        // Both save-more buttons set accionSalir false so the caller stays for another photo.
        ivguardaramas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accionSalir = false;
                savephoto();
            }
        });
        ivguardaramasv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accionSalir = false;
                savephoto();
            }
        });

        ivrepetirv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                repetir();
            }
        });

        ivrepetir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                repetir();
            }
        });

        iveditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editar();

            }
        });



        iveditarv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editar();

            }
        });


        // Decode errors are printed and leave the bitmap null, so the preview stays empty instead
        // of the screen failing.
        try {
            File imgFile = new  File(ruta);
            if(imgFile.exists()){

                Bitmap myBitmap=null;
                try {
                    myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The action buttons are turned to match the starting rotation.
                if (rotate!=0){
                    ViewCompat.setRotation(ivguardar,rotate);
                    ViewCompat.setRotation(ivguardaramas,rotate);
                    ViewCompat.setRotation(iveditar,rotate);
                    ViewCompat.setRotation(ivrepetir,rotate);

                }
                imagen.setVisibility(View.GONE);
                imagen.setImageBitmap(myBitmap);
                imagen.setRotation(rotate);
                imagen.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void editar() {
        modificar();
    }

    /**
     * Passes the current path and rotation to the editor; its result comes back as request 450.
     */
    private void modificar() {
        Intent intent = new Intent(this, Modificarfoto.class);
        intent.putExtra("RUTA", pathnew);
        intent.putExtra("ROTATE", rotate);
        startActivityForResult(intent, 450);
    }

    /**
     * Returns the current path with SALIR false so the caller can take the photo again.
     */
    private void repetir() {
        Bundle resultData = new Bundle();
        resultData.putBoolean("SALIR", false);
        resultData.putString("PATH", pathnew);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(resultData);
        setResult(RESULT_CANCELED, returnIntent);
        this.finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Closes with SALIR true and no path, telling the caller to leave.
     */
    @Override
    public void onBackPressed() {
        Bundle resultData = new Bundle();
        resultData.putBoolean("SALIR", true);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(resultData);
        setResult(RESULT_CANCELED, returnIntent);
        this.finish();
        super.onBackPressed();
    }

    /**
     * With no rotation the current path is returned as it is. Otherwise the rotated copy must be
     * written first, and SaveImage returns the result when it finishes.
     */
    private void savephoto() {
        if (rotate!=0){
            if(SaveImageActive) {
                new SaveImage().execute();
            }
        }else {
            Bundle resultData = new Bundle();
            resultData.putBoolean("SALIR", accionSalir);
            resultData.putString("PATH", pathnew);
            Intent returnIntent = new Intent();
            returnIntent.putExtras(resultData);
            setResult(Activity.RESULT_OK, returnIntent);
            this.finish();
        }
    }

    /**
     * Builds a new bitmap through a rotation matrix with filtering; for 90 or 270 degrees width
     * and height swap, for example 4000x3000 becomes 3000x4000.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            SaveImageActive = false;
            // Derives the output name. For example, /x/img_editar3.png becomes /x/img_rotate.png;
            // without _editar the last four characters are dropped, so /x/img.jpg becomes
            // /x/img_rotate.png.
            if(ruta.indexOf("_editar")>0){
                pathnew = ruta.substring(0, ruta.indexOf("_editar"));
            }else{
                pathnew = ruta.substring(0, ruta.length()-4);
            }
            pathnew = pathnew + "_rotate.png";

            //GUARDA LA IMAGEN ROTADA
            if(imagen!= null && imagen.getDrawable()!= null){

                // The ImageView holds the bitmap as decoded, without rotation; the turn seen on
                // screen is only the view rotation, so it is applied here.
                Bitmap bitmap = ((BitmapDrawable)imagen.getDrawable()).getBitmap();
                Bitmap bmRotada = RotateBitmap(bitmap, rotate);

                OutputStream fOutputStream = null;
                try {
                    File file = new File(pathnew);
                    fOutputStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    bmRotada.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                    fOutputStream.flush();
                    fOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "";
        }


        @Override
        protected void onPostExecute(String file_url) {

            // Either returns the rotated file to the caller or opens it in the editor.
            if(save) {
                Bundle resultData = new Bundle();
                resultData.putBoolean("SALIR", accionSalir);
                resultData.putString("PATH", pathnew);
                Intent returnIntent = new Intent();
                returnIntent.putExtras(resultData);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }else{
                modificar();
            }

            editando = false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of edit image
        if (requestCode == 450) {
            save=true;
            Bundle bundleResult = data.getExtras();
            if(bundleResult != null) {

                String pathNewFromEdit = bundleResult.getString("FOTO");
                Integer accion = Integer.valueOf(bundleResult.getInt("ACCION"));
                // ACCION 1 means the editor produced a new file. Both paths move to it, so a later
                // rotated save derives its name from the edited file.
                if (accion == 1) {
                    pathnew=pathNewFromEdit;
                    ruta=pathNewFromEdit;
                    //cargar la imagen editada
                    Bitmap myBitmap=null;
                    File imgFile=null;
                    imgFile= new File(pathnew);
                    if(imgFile.exists()){
                        myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        // The new bitmap keeps the view's current rotation, since setRotation is
                        // not called again.
                        imagen.setImageBitmap(myBitmap);
                    }
                }
            }
        }
    }

}
