/*
 * Plain data class for an inspection (IPV) that can travel between Android components as a
 * Parcelable, plus static helpers that read and write the inspection tables through DB_Recep. Each
 * helper opens its own DB_Recep, runs one statement or a fixed sequence, and closes it, so callers
 * need no open connection. The list of IpvMaestro children is carried inside the parcel, so a
 * whole inspection tree can be passed in one Intent or Bundle.
 */
package ifs.ra.obj;

import android.app.Activity;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.db.DB_Recep;

import java.util.ArrayList;

public class Ipv implements Parcelable {

    private Long id;
    private String marca;
    private long importador;
    private String titulo;
    /**
     * Written with writeValue, so null survives a parcel round trip, unlike id.
     */
    private Boolean porDefecto;
    private int source = 0;
    private int type = 0;
    private int report = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stored as an int; getObligatoria turns 1 into true and any other value, including the
     * default 0, into false.
     */
    private int obligatoria;
    private ArrayList<IpvMaestro> maestros = new ArrayList<IpvMaestro>();

    public Boolean getObligatoria() {
        if(obligatoria==1)
            return true;
        return false;
    }

    /**
     * Returns true when at least one inspection row is linked to the given reception id. A
     * non-numeric id makes Long.valueOf throw, which is caught, so the result is then false.
     */
    public static Boolean exists(Activity a, String ra_id_recepcion_envio) {
        Boolean exists = false;
        DB_Recep myDBHelper = new DB_Recep(a);

        try {
            myDBHelper.abrir();
            String sql = "Select ID from RA_IPV_INSPECCION where ID_RA_RECEPCION = " + Long.valueOf(ra_id_recepcion_envio);
            Cursor c = myDBHelper.Select(sql);
            c.moveToFirst();
            if(!c.isAfterLast()) exists = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        myDBHelper.cerrar();

        return exists;

    }

    /**
     * por_defecto must not be null, since unboxing it for the "T"/"F" choice would throw before
     * anything is written. If abrir fails the exception is only printed and the insert is still
     * attempted.
     */
    public static void insert(Long id, String id_ra_recepcion, String titulo, Integer tipo, String marca, Boolean por_defecto, String fecha_ultima_actualizacion, int source, int report, Activity a) {
        DB_Recep myDBHelper = new DB_Recep(a);
        try {
            myDBHelper.abrir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String por_defecto_string;
        if(por_defecto) {
            por_defecto_string = "T";
        } else {
            por_defecto_string = "F";
        }

        myDBHelper.insertIpv(id, Long.valueOf(id_ra_recepcion), titulo, tipo, marca, por_defecto_string, fecha_ultima_actualizacion, source, report);
        myDBHelper.cerrar();
    }


    public Ipv() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Ipv(Parcel) constructor exactly, because a parcel is read
     * back by position. id is unboxed by writeLong, so it must be set before parceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.titulo);
        dest.writeString(this.marca);
        dest.writeValue(this.porDefecto);
        dest.writeLong(this.importador);
        dest.writeInt(this.obligatoria);
        dest.writeTypedList(this.maestros);
        dest.writeInt(this.source);
        dest.writeInt(this.type);
        dest.writeInt(this.report);
    }

    private Ipv(Parcel in) {
        this.id = in.readLong();
        this.titulo = in.readString();
        this.marca = in.readString();
        this.porDefecto = (Boolean) in.readValue(null);
        this.importador = in.readLong();
        this.obligatoria = in.readInt();
        // Fills the list already created by the field initializer rather than replacing it.
        in.readTypedList(this.maestros, IpvMaestro.CREATOR);
        this.source = in.readInt();
        this.type = in.readInt();
        this.report = in.readInt();
    }

    public static final Parcelable.Creator<Ipv> CREATOR = new Parcelable.Creator<Ipv>() {
        @Override
        public Ipv createFromParcel(Parcel source) {
            return new Ipv(source);
        }

        @Override
        public Ipv[] newArray(int size) {
            return new Ipv[size];
        }
    };

    /**
     * Counts detail rows across all masters that belong to this inspection by joining master to
     * detail on the master id. Returns 0 when the query fails.
     */
    public int countDetalles(Activity a) {
        int ndetalles = 0;
        Boolean exists = false;
        DB_Recep myDBHelper = new DB_Recep(a);

        try {
            myDBHelper.abrir();
            String sql = "select count(det.ID) from RA_IPV_MAESTRO maes, RA_IPV_DETALLE det where maes.ID = det.ID_RA_IPV_MAESTRO AND maes.ID_RA_IPV_INSPECCION = " + this.id;
            Cursor c = myDBHelper.Select(sql);
            c.moveToFirst();
            ndetalles = c.getInt(0);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        myDBHelper.cerrar();

        return ndetalles;
    }

    /**
     * Empties the detail tables (video, kit, plain) first, then the master tables, then the
     * inspection tables, for both the RA_ and plain variants. Returns true even when a step threw,
     * since the exception is only printed.
     */
    public static boolean trucateTable(Activity a) {

        DB_Recep myDBHelper = new DB_Recep(a);
        try {
            myDBHelper.abrir();
            myDBHelper.TruncateTable("RA_IPV_DETALLE_VIDEO");
            myDBHelper.TruncateTable("IPV_DETALLE_VIDEO");
            myDBHelper.TruncateTable("RA_IPV_DETALLE_KIT");
            myDBHelper.TruncateTable("IPV_DETALLE_KIT");
            myDBHelper.TruncateTable("RA_IPV_DETALLE");
            myDBHelper.TruncateTable("IPV_DETALLE");
            myDBHelper.TruncateTable("RA_IPV_MAESTRO");
            myDBHelper.TruncateTable("IPV_MAESTRO");
            myDBHelper.TruncateTable("RA_IPV_INSPECCION");
            myDBHelper.TruncateTable("IPV_INSPECCION");
        } catch (Exception e) {
            e.printStackTrace();
        }
        myDBHelper.cerrar();

        return true;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public long getImportador() {
        return importador;
    }

    public void setImportador(long importador) {
        this.importador = importador;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public Boolean getPorDefecto() {
        return porDefecto;
    }

    public void setPorDefecto(Boolean porDefecto) {
        this.porDefecto = porDefecto;
    }

    public ArrayList<IpvMaestro> getMaestros() {
        return maestros;
    }

    public void setMaestros(ArrayList<IpvMaestro> maestros) {
        this.maestros = maestros;
    }

    public void setObligatoria(int obligatoria) {
        this.obligatoria = obligatoria;
    }

    public int getSource(){
        return this.source;
    }
    public void setSource(int source){
        this.source = source;
    }

    public int getReport() {
        return report;
    }

    public void setReport(int report) {
        this.report = report;
    }
}
