/*
 * Keeps a local SQLite database for reception inspections: catalogue tables (IPV_*), their
 * per-reception copies (RA_IPV_*), offers, photos and videos, plus the schema setup and upgrade
 * steps. A caller builds DB_Recep with a Context and calls abrir, which opens the nested helper
 * and keeps the writable handle in nBD. Every insert, update, query and delete then goes through
 * that one shared handle. Insert and update methods pack their arguments into ContentValues, catch
 * every exception and return the row id or the number of rows changed, or 0 when an exception was
 * caught.
 */
package ifs.ra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Use requires abrir before any other call except cerrar; until then nBDRecepcion and nBD are
 * null, and the transaction and data methods would throw.
 */
public class DB_Recep
{

    /**
     * Database file name passed to the helper; the table-name constants below are concatenated
     * straight into the SQL text of onCreate, onUpgrade and the queries.
     */
    private static final String N_BD = "RECEPCION";
    private static final String N_TABLA_IPV_INSPECCION = "IPV_INSPECCION";
    private static final String N_TABLA_IPV_MAESTRO = "IPV_MAESTRO";
    private static final String N_TABLA_IPV_DETALLE = "IPV_DETALLE";
    private static final String N_TABLA_IPV_DETALLE_KIT = "IPV_DETALLE_KIT";
    private static final String N_TABLA_RA_IPV_INSPECCION = "RA_IPV_INSPECCION";
    private static final String N_TABLA_RA_IPV_MAESTRO = "RA_IPV_MAESTRO";
    private static final String N_TABLA_RA_IPV_DETALLE = "RA_IPV_DETALLE";
    private static final String N_TABLA_RA_IPV_DETALLE_KIT = "RA_IPV_DETALLE_KIT";
    private static final String N_TABLA_RA_OFERTA = "RA_OFERTA";
    private static final String N_TABLA_OFT_FOTO = "OFT_FOTO";
    private static final String N_TABLA_RA_OFERTA_FOTO = "RA_OFERTA_FOTO";
    private static final String N_TABLA_RA_FOTOS_OFERTAS = "RA_FOTOS_OFERTAS";
    private static final String N_TABLA_RA_FOTOS = "RA_FOTOS";
    private static final String N_TABLA_RA_IPV_DETALLE_VIDEO = "RA_IPV_DETALLE_VIDEO";
    private static final String N_TABLA_VIDEO = "VIDEO";
    private static final String N_TABLA_IPV_DETALLE_VIDEO = "IPV_DETALLE_VIDEO";

    /**
     * The helper compares this with the version stored in the file: a new file runs onCreate, and
     * a lower stored value runs onUpgrade with that value as oldVersion.
     */
    private static final int DATABASE_VERSION = 9;
    /**
     * nContexto comes from the constructor; nBDRecepcion and nBD are set by abrir, and nBD is
     * fetched again by each transaction method.
     */
    private final Context nContexto;
    private BDRecepcion nBDRecepcion;
    private SQLiteDatabase nBD;

    /**
     * Creates the tables and columns the outer class reads and writes; its onCreate and onUpgrade
     * run inside getWritableDatabase when abrir is called.
     */
    private static class BDRecepcion extends SQLiteOpenHelper
    {
        public BDRecepcion(Context context, String name, int version)
        {
            // The null argument selects the default cursor factory.
            super(context, name, null, version);
        }

        /**
         * Builds the whole version 9 schema on a file that has none: CREATE TABLE statements
         * first, then the ALTERs that add the later columns.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {

            // Creates the video link tables and VIDEO first; they do not depend on any other
            // table.
            videos(db);
            //Catalogue
            //IPV
            db.execSQL("CREATE TABLE " + N_TABLA_IPV_INSPECCION + " (ID INTEGER PRIMARY KEY"
                    + ",TITULO TEXT"
                    + ",MARCA TEXT"
                    + ",PORDEFECTO TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + N_TABLA_IPV_MAESTRO + " (ID INTEGER PRIMARY KEY"
                    + ",ID_IPV_INSPECCION INTEGER"
                    + ",TITULO TEXT"
                    + ",MARCA TEXT"
                    + ",PORDEFECTO TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + N_TABLA_IPV_DETALLE + " (ID INTEGER PRIMARY KEY"
                    + ",ID_IPV_MAESTRO INTEGER"
                    + ",DESCRIPCION TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + N_TABLA_IPV_DETALLE_KIT + " (ID INTEGER PRIMARY KEY"
                    + ",ID_IPV_DETALLE INTEGER"
                    + ",ID_KIT INTEGER"
                    + ");");

            // The RA_ tables repeat that chain for each reception, rooted at ID_RA_RECEPCION, and
            // add SINCRONIZADO, FECULTIMAACTU and, on the detail, ESTADO and OBSERVACIONES.
            db.execSQL("CREATE TABLE " + N_TABLA_RA_IPV_INSPECCION + " (ID INTEGER PRIMARY KEY"
                    + ",ID_RA_RECEPCION INTEGER"
                    + ",MARCA TEXT"
                    + ",SINCRONIZADO INTEGER"
                    + ",TITULO TEXT"
                    + ",PORDEFECTO TEXT"
                    + ",FECULTIMAACTU TEXT"
                    + ");");
            db.execSQL("CREATE TABLE " + N_TABLA_RA_IPV_MAESTRO + " (ID INTEGER PRIMARY KEY "
                    + ",MARCA TEXT"
                    + ",TITULO TEXT"
                    + ",ID_RA_IPV_INSPECCION INTEGER"
                    + ",SINCRONIZADO INTEGER"
                    + ",FECULTIMAACTU TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + N_TABLA_RA_IPV_DETALLE + " (ID INTEGER PRIMARY KEY"
                    + ",ID_RA_IPV_MAESTRO INTEGER"
                    + ",ESTADO TEXT"
                    + ",OBSERVACIONES TEXT"
                    + ",SINCRONIZADO INTEGER"
                    + ",DESCRIPCION TEXT"
                    + ",FECULTIMAACTU TEXT"
                    + ");");

            // Kit rows under a reception detail keep prices as DOUBLE and the chosen state in
            // MARCADO and UNIDADES, which updateIpvMaestroDetalleKit writes.
            db.execSQL("CREATE TABLE " + N_TABLA_RA_IPV_DETALLE_KIT + " (ID INTEGER PRIMARY KEY"
                    + ",ID_RA_IPV_DETALLE INTEGER"
                    + ",CODIGO TEXT"
                    + ",MARCA TEXT"
                    + ",MODELO TEXT"
                    + ",DES_CORTA TEXT"
                    + ",DES_LARGA TEXT"
                    + ",PVP DOUBLE"
                    + ",PVP_OFERTA DOUBLE"
                    + ",SELEC TEXT"
                    + ",FECULTIMAACTU TEXT"
                    + ",MARCADO TEXT"
                    + ",UNIDADES INTEGER"
                    + ");");

            // Each index covers a parent-id column, so looking up the children of one parent needs
            // no full table scan; the catalogue inspection table is indexed on MARCA instead.
            db.execSQL("Create Index " + "RA_IPV_DETALLE_KITID_IDX ON " + N_TABLA_RA_IPV_DETALLE_KIT
                    + "(ID_RA_IPV_DETALLE);");

            db.execSQL("Create Index " + "RA_IPV_DETALLEID_IDX ON " + N_TABLA_RA_IPV_DETALLE
                    + "(ID_RA_IPV_MAESTRO);");

            db.execSQL("Create Index " + "RA_IPV_MAESTROID_IDX ON " + N_TABLA_RA_IPV_MAESTRO
                    + "(ID_RA_IPV_INSPECCION);");

            db.execSQL("Create Index " + "RA_IPV_INSPECCIONID_IDX ON " + N_TABLA_RA_IPV_INSPECCION
                    + "(ID_RA_RECEPCION);");

            db.execSQL("Create Index " + "IPV_DETALLE_KITID_IDX ON " + N_TABLA_IPV_DETALLE_KIT
                    + "(ID_IPV_DETALLE);");

            db.execSQL("Create Index " + "IPV_DETALLEID_IDX ON " + N_TABLA_IPV_DETALLE
                    + "(ID_IPV_MAESTRO);");

            db.execSQL("Create Index " + "IPV_MAESTROID_IDX ON " + N_TABLA_IPV_MAESTRO
                    + "(ID_IPV_INSPECCION);");

            db.execSQL("Create Index " + "IPV_INSPECCIONID_IDX ON " + N_TABLA_IPV_INSPECCION
                    + "(MARCA);");

            //OFERTA
            db.execSQL("CREATE TABLE " + N_TABLA_RA_OFERTA + " (ID INTEGER PRIMARY KEY "
                    + ",ID_RA_RECEPCION INTEGER"
                    + ",CODIGO TEXT"
                    + ",DES_CORTA TEXT"
                    + ",DES_LARGA TEXT"
                    + ",PVP DOUBLE"
                    + ",PVP_OFERTA DOUBLE"
                    + ",FECULTIMAACTU TEXT"
                    + ",TIENEFOTO TEXT"
                    + ",IDFOTO INTEGER"
                    + ",UNIDADES INTEGER"
                    + ",MARCADO TEXT"
                    + ",ID_OFERTA"
                    + ");");

            // RA_OFERTA's ID_OFERTA is declared with no type, which SQLite accepts; that is the
            // column the second index covers.
            db.execSQL("Create Index " + "RA_OFERTAID_RA_RECEPCION_IDX ON " + N_TABLA_RA_OFERTA
                    + "(ID_RA_RECEPCION);");
            db.execSQL("Create Index " + "RA_OFERTAIDOFERTA_IDX ON " + N_TABLA_RA_OFERTA
                    + "(ID_OFERTA);");

            //Las fotos
            db.execSQL("CREATE TABLE " + N_TABLA_OFT_FOTO + " (ID INTEGER PRIMARY KEY"
                    + ",ID_OFERTA INTEGER"
                    + ",FOTO BLOB"
                    + ",BAJA TEXT"
                    + ",BAJA_FH TEXT"
                    + ");");

            // The composite primary key lets each offer and photo pair appear once; inserting the
            // same pair again fails the constraint.
            db.execSQL("CREATE TABLE " + N_TABLA_RA_OFERTA_FOTO + " (ID_RA_OFERTA INTEGER "
                    + ",ID_OFT_FOTO INTEGER "
                    + ",PRIMARY KEY(ID_RA_OFERTA,ID_OFT_FOTO)"
                    + ");");

            db.execSQL("CREATE TABLE " + N_TABLA_RA_FOTOS_OFERTAS + " (ID INTEGER PRIMARY KEY"
                    + ",ID_OFERTAS INTEGER "
                    + ",FECHA TEXT"
                    + ",CONTENEDOR BLOB"
                    + ",TITULO TEXT"
                    + ");");
            // AUTOINCREMENT keeps SQLite from reusing a deleted ID, so the ID that insertFoto gets
            // back when it passes none is always new for this table.
            db.execSQL("CREATE TABLE " + N_TABLA_RA_FOTOS + " (ID INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ",ID_ENLACE INTEGER"
                    + ",FECHA TEXT"
                    + ",ID_RA_RECEPCION INTEGER "
                    + ",CONTENEDOR BLOB"
                    + ",TITULO TEXT"
                    + ",SINCRONIZADO INTEGER"
                    + ",OBSERVACIONES TEXT"
                    + ");");


            // These ALTERs follow the same sequence as onUpgrade. A fresh database therefore gets
            // its added columns appended in that order, and the positional read in tieneKits
            // depends on that order.
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_MAESTRO+" ADD ORDEN bigint;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD ORDEN bigint;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_FOTOS+" ADD IS_VIDEO INTEGER;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD OBLIGATORIO integer;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_SELECTED_KITS integer;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_KITS integer;");

            // These four columns are NOT NULL with default 0, so existing rows and inserts that
            // omit them get 0 rather than NULL.
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD source integer NOT NULL default 0;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD type integer  NOT NULL default 0;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD type integer  NOT NULL default 0;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD has_media integer NOT NULL default 0;");
            // External-kit columns go last, after has_media, matching where cases 1 to 5 and 8 of
            // onUpgrade add them.
            externalKits(db);

        }

        /**
         * Each link table has a composite key of detail ID and video ID, so a detail can hold many
         * videos and a video can serve many details, but each pair appears only once.
         */
        private static void videos(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + N_TABLA_IPV_DETALLE_VIDEO + " (ID_IPV_DETALLE INTEGER "
                    + ",ID_VIDEO INTEGER "
                    + ",PRIMARY KEY(ID_IPV_DETALLE,ID_VIDEO)"
                    + ");");

            db.execSQL("CREATE TABLE " + N_TABLA_RA_IPV_DETALLE_VIDEO + " (ID_RA_IPV_DETALLE INTEGER "
                    + ",ID_VIDEO INTEGER "
                    + ",PRIMARY KEY(ID_RA_IPV_DETALLE,ID_VIDEO)"
                    + ");");
            // VIDEO rows take their ID from the caller, as insertVideo shows, and updateVideo
            // replaces only the URL.
            db.execSQL("CREATE TABLE " +N_TABLA_VIDEO+ " (ID INTEGER  PRIMARY KEY "
                    + ",URL TEXT"
                    + ");");
        }

        /**
         * Adds three nullable integer columns; run twice on the same table, the ALTERs fail with a
         * duplicate-column error, so case 8 calls it inside a try.
         */
        private static void externalKits(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_SELECTED_EXTERNAL_KITS integer;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_EXTERNAL_KITS integer;");
            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+  " ADD TYPE_EXTERNAL_KITS integer;");
        }

        /**
         * Each case adds the columns that a file at that oldVersion still lacks; no table is
         * rebuilt and no data is copied.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Switches on oldVersion alone; newVersion is never read. Cases 1 to 5 end in break
            // and run only their own statements plus the external-kit columns, while 6, 7 and 8
            // fall through to the end.
            switch (oldVersion){
                case 1:{
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_MAESTRO+" ADD ORDEN bigint;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD ORDEN bigint;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_FOTOS+" ADD IS_VIDEO INTEGER;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD OBLIGATORIO integer;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_SELECTED_KITS integer;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_KITS integer;");

                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD source integer NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD type integer  NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD type integer  NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD has_media integer NOT NULL default 0;");
                    externalKits(db);
                    break;
                }
                case 2:{
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD OBLIGATORIO integer;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_SELECTED_KITS integer;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_KITS integer;");


                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD source integer NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD type integer  NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD type integer  NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD has_media integer NOT NULL default 0;");
                    externalKits(db);
                    break;
                }
                case 3:{
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_SELECTED_KITS integer;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD HAS_KITS integer;");


                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD source integer NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD type integer  NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD type integer  NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD has_media integer NOT NULL default 0;");
                    externalKits(db);
                    break;
                }
                case 4: {
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD source integer NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_INSPECCION+" ADD type integer  NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD type integer  NOT NULL default 0;");
                    db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD has_media integer NOT NULL default 0;");
                    externalKits(db);
                    break;
                }
                case 5: {
                        db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD type integer  NOT NULL default 0;");
                        db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD has_media integer NOT NULL default 0;");
                    externalKits(db);
                    break;
                }
                // Case 6 has no break, so after this ALTER control enters case 7, which tries to
                // add has_media again.
                case 6: {
                            db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD has_media integer NOT NULL default 0;");
                }
                // When the column already exists, for example after falling through from case 6,
                // SQLite rejects the ALTER and the empty catch lets control reach case 8.
                case 7: {
                    try{
                        db.execSQL("ALTER TABLE "+N_TABLA_RA_IPV_DETALLE+" ADD has_media integer NOT NULL default 0;");
                    }catch (Exception ex){}
                }
                // The try lets the upgrade finish even if any of the three external-kit columns
                // already exist.
                case 8: {
                    try{
                        externalKits(db);
                    }catch (Exception ex){}
                    break;
                }

            }
        }
    }

    /**
     * Only stores the Context; no database file is touched until abrir.
     */
    public DB_Recep(Context c)
    {
        nContexto = c;
    }

    /**
     * Returns this so a caller can chain, e.g. new DB_Recep(ctx).abrir(); a failure to create,
     * open or upgrade the file propagates to the caller.
     */
    public DB_Recep abrir() throws Exception
    {
        nBDRecepcion = new BDRecepcion(nContexto, N_BD, DATABASE_VERSION);
        // This call is what runs onCreate or onUpgrade, so the schema is current before any other
        // method uses nBD.
        nBD = nBDRecepcion.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper, which closes the database it opened; nBD still refers to that
     * closed database afterwards.
     */
    public void cerrar()
    {
        if (nBDRecepcion != null) nBDRecepcion.close();
    }

    /**
     * The three transaction methods fetch the handle from the helper again before each step and
     * must be called in the order begin, successful, end; end without successful rolls back the
     * writes done in between.
     */
    public void beginTransaction()
    {
        nBD = nBDRecepcion.getWritableDatabase();
        if (nBD != null) nBD.beginTransaction();
    }

    public void setTransactionSuccessful()
    {
        nBD = nBDRecepcion.getWritableDatabase();
        if (nBD != null) nBD.setTransactionSuccessful();
    }

    public void endTransaction()
    {
        nBD = nBDRecepcion.getWritableDatabase();
        if (nBD != null) nBD.endTransaction();
    }

    /**
     * Writes one RA_FOTOS row; passing id 0 leaves ID out so SQLite assigns the next AUTOINCREMENT
     * value, which is returned, and any other id is stored as given.
     */
    public long insertFoto(Long id, Long idEnlace, String fecha, Integer idRaRec, byte[] contenedor, String titulo, Integer sincronizado, String observaciones,Integer is_video)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            // id is a Long and is unboxed here, so a null id throws and the catch returns 0 with
            // nothing inserted.
            if(id!=0){
                nInicial.put("ID", id);
            }

            nInicial.put("ID_ENLACE", idEnlace);
            nInicial.put("FECHA", fecha);
            nInicial.put("ID_RA_RECEPCION", idRaRec);


            nInicial.put("CONTENEDOR", contenedor);
            nInicial.put("TITULO", titulo);
            nInicial.put("SINCRONIZADO", sincronizado);
            nInicial.put("OBSERVACIONES", observaciones);
            nInicial.put("IS_VIDEO", is_video);

            // SQLiteDatabase.insert returns the new row id, or -1 when SQLite rejects the row, for
            // example an ID that already exists.
            nRegistro = nBD.insert(N_TABLA_RA_FOTOS, null, nInicial);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }
    /**
     * Deletes from any table whose name is passed, matching rows where the given column equals id;
     * the condition is built as text, e.g. ("RA_FOTOS", "ID", 5) gives ID=5.
     */
    public void deleteFoto(String tabla,String columna,long id){
        nBD.delete(tabla, columna+"="+id, null);
    }
    /**
     * Sets only ID_ENLACE on the RA_FOTOS row with this ID and returns the count of rows changed:
     * 1 when the ID exists, 0 when it does not or an exception was caught.
     */
    public long updateFoto(Integer id, String identlace)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("ID_ENLACE", identlace);

            nRegistro = nBD.update(N_TABLA_RA_FOTOS, nInicial, "ID=" + id, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * The offer's ID comes from the caller rather than from SQLite, so inserting an ID that is
     * already present makes insert return -1.
     */
    public long insertOferta(Integer idOfertaRec, Integer idRa, String codigo, String DesCorta, String DesLarga, Double pvp, String FecUltActuO
            , String tieneFoto, Integer idFoto, String Marcado, Integer Id_Oferta, Double PVP_Oferta, Integer Unidades)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("ID", idOfertaRec);
            nInicial.put("ID_RA_RECEPCION", idRa);
            nInicial.put("CODIGO", codigo);
            nInicial.put("DES_CORTA", DesCorta);
            nInicial.put("DES_LARGA", DesLarga);
            nInicial.put("PVP", pvp);
            nInicial.put("FECULTIMAACTU", FecUltActuO);


            nInicial.put("TIENEFOTO", tieneFoto);
            nInicial.put("IDFOTO", idFoto);
            nInicial.put("MARCADO", Marcado);
            nInicial.put("ID_OFERTA", Id_Oferta);
            nInicial.put("PVP_OFERTA", PVP_Oferta);
            nInicial.put("UNIDADES", Unidades);

            // Null Double or Integer arguments are stored as SQL NULL, since ContentValues accepts
            // null values.
            nRegistro = nBD.insert(N_TABLA_RA_OFERTA, null, nInicial);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * Changes only MARCADO and UNIDADES for one RA_OFERTA row, leaving prices and descriptions as
     * inserted.
     */
    public long updateOferta(Long idRaOferta, String MarcadoValor,Integer unidades)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("MARCADO", MarcadoValor);
            nInicial.put("UNIDADES", unidades);

            nRegistro = nBD.update(N_TABLA_RA_OFERTA, nInicial, "ID=" + idRaOferta, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * Writes the root row of a reception's inspection; source and type are primitive ints, so they
     * are always written, overriding the column defaults of 0.
     */
    public long insertIpv(Long idIP, Long idRa, String marca, Integer sincronizado, String titulo, String pordefecto, String fecUltMo, int source, int type)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("ID", idIP);
            nInicial.put("ID_RA_RECEPCION", idRa);
            // Column names are lower case here while the table declares them in upper case; SQLite
            // matches identifiers without regard to case.
            nInicial.put("marca", marca);
            nInicial.put("sincronizado", sincronizado);
            nInicial.put("titulo", titulo);
            nInicial.put("pordefecto", pordefecto);
            nInicial.put("FECULTIMAACTU", fecUltMo);
            nInicial.put("source", source);
            nInicial.put("type", type);

            nRegistro = nBD.insert(N_TABLA_RA_IPV_INSPECCION, null, nInicial);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * ORDEN is a column added by ALTER, so this insert relies on the upgrade or onCreate having
     * added it.
     */
    public long insertIpvMaestro(Long idmaestroRo, String marca, String titulo, Long idIpvInspección, Integer sincronizado, String fecUltMo, Integer orden)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("ID", idmaestroRo);
            nInicial.put("MARCA", marca);
            nInicial.put("TITULO", titulo);
            nInicial.put("ID_RA_IPV_INSPECCION", idIpvInspección);
            nInicial.put("SINCRONIZADO", sincronizado);
            nInicial.put("FECULTIMAACTU", fecUltMo);
            nInicial.put("ORDEN", orden);

            nRegistro = nBD.insert(N_TABLA_RA_IPV_MAESTRO, null, nInicial);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * Writes one RA_IPV_DETALLE row including every column the ALTERs added; a null for type or
     * has_media is sent as NULL, which those NOT NULL columns reject, so insert returns -1.
     */
    public long insertIpvMaestroDetale(Long idIpvMaestroDetalle, Long idIpvMaestro, String estado,
                                       String observaciones, Integer sincronizado, String descripcion
            , String fecUltMo, Integer orden, Integer obligatorio, Integer hasSelectedKits,
                                       Integer hasKits, Integer type, Integer has_media, Integer HAS_SELECTED_EXTERNAL_KITS, Integer HAS_EXTERNAL_KITS
            , Integer TYPE_EXTERNAL_KITS)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("ID", idIpvMaestroDetalle);
            nInicial.put("ID_RA_IPV_MAESTRO", idIpvMaestro);
            nInicial.put("ESTADO", estado);
            nInicial.put("OBSERVACIONES", observaciones);
            nInicial.put("SINCRONIZADO", sincronizado);
            nInicial.put("DESCRIPCION", descripcion);
            nInicial.put("FECULTIMAACTU", fecUltMo);
            nInicial.put("ORDEN", orden);

            nInicial.put("OBLIGATORIO", obligatorio);
            nInicial.put("HAS_SELECTED_KITS", hasSelectedKits);
            nInicial.put("HAS_KITS", hasKits);
            nInicial.put("HAS_SELECTED_EXTERNAL_KITS", HAS_SELECTED_EXTERNAL_KITS);
            nInicial.put("HAS_EXTERNAL_KITS", HAS_EXTERNAL_KITS);
            // Lower-case name still matches the TYPE_EXTERNAL_KITS column, since SQLite
            // identifiers are not case sensitive.
            nInicial.put("type_external_kits", TYPE_EXTERNAL_KITS);

            nInicial.put("type", type);
            nInicial.put("has_media", has_media);

            nRegistro = nBD.insert(N_TABLA_RA_IPV_DETALLE, null, nInicial);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * pvp and pvpOferta are primitive doubles, so they cannot be null; SELEC and UNIDADES are not
     * set here and stay NULL until updateIpvMaestroDetalleKit sets UNIDADES.
     */
    public long insertIpvMaestroDetalleKit(Integer idIpvMaestroDetKit, Integer idIpvMaestroDetalle, String codigo, String marca, String modelo,
                                           String descorta, String deslarga, double pvp, double pvpOferta, String fecUltMo, String marcado)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("ID", idIpvMaestroDetKit);
            nInicial.put("ID_RA_IPV_DETALLE", idIpvMaestroDetalle);
            nInicial.put("CODIGO", codigo);
            nInicial.put("MARCA", marca);
            nInicial.put("MODELO", modelo);
            nInicial.put("DES_CORTA", descorta);
            nInicial.put("DES_LARGA", deslarga);
            nInicial.put("PVP", pvp);
            nInicial.put("PVP_OFERTA", pvpOferta);
            nInicial.put("FECULTIMAACTU", fecUltMo);
            nInicial.put("MARCADO", marcado);

            nRegistro = nBD.insert(N_TABLA_RA_IPV_DETALLE_KIT, null, nInicial);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * Writes a single column chosen by the caller on one detail row; camp_nom must be an existing
     * column name or the update throws and 0 is returned.
     */
    public long updateIpvMaestroDetalle(Long idIPV, String camp_nom, String campo_value)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            // The value is always sent as a String; for INTEGER columns SQLite's type affinity
            // stores a numeric string such as "1" as the integer 1.
            nInicial.put(camp_nom, campo_value);
            nRegistro = nBD.update(N_TABLA_RA_IPV_DETALLE, nInicial, "ID=" + idIPV, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * Same single-column write, but applied to every detail under one master, so the returned
     * count can be greater than 1.
     */
    public long updateIpvMaestroDetalle_ID_RA_IPV_MAESTRO(Integer id_RA_IPV_MAESTRO, String camp_nom, String campo_value)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put(camp_nom, campo_value);
            nRegistro = nBD.update(N_TABLA_RA_IPV_DETALLE, nInicial, "ID_RA_IPV_MAESTRO=" + id_RA_IPV_MAESTRO, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * Returns true only when the detail row exists, HAS_KITS is above 0 and HAS_SELECTED_KITS is
     * above 0; a missing row, NULLs read as 0, or an exception all give false.
     */
    public boolean tieneKits(Long idRaIpvDetalle) {
        try{

            ContentValues nInicial = new ContentValues();

            // HAS_KITS is put first so it sits at index 0 whatever the table's column order, and
            // the rest follow from index 1.
            Cursor c=Select("Select HAS_KITS,* from "+N_TABLA_RA_IPV_DETALLE+" where ID = "+idRaIpvDetalle);
            c.moveToFirst();
            if (!(c.isAfterLast()))
            {
                if(c.getInt(0)>0){
                    // On a table built by onCreate the * columns run ID at 1 through FECULTIMAACTU
                    // at 7, then ORDEN 8, OBLIGATORIO 9, HAS_SELECTED_KITS 10.
                    if(c.getInt(10)>0){//selected kits
                        return true;
                    }else{return false;}
                }else{return false;}
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same three-way test as tieneKits for the external-kit flags; if HAS_SELECTED_EXTERNAL_KITS
     * is absent, getColumnIndex gives -1, the read throws and the catch leads to false.
     */
    public boolean tieneExternal_kits(Long idRaIpvDetalle) {
        try{

            ContentValues nInicial = new ContentValues();

            Cursor c=Select("Select HAS_EXTERNAL_KITS,* from "+N_TABLA_RA_IPV_DETALLE+" where ID = "+idRaIpvDetalle);
            c.moveToFirst();
            if (!(c.isAfterLast()))
            {
                if(c.getInt(0)>0){
                    // Index 0 is the leading HAS_EXTERNAL_KITS; the selected flag is read by
                    // its column name.
                    if(c.getInt(c.getColumnIndex("HAS_SELECTED_EXTERNAL_KITS"))>0){//selected kits
                        return true;
                    }else{return false;}
                }else{return false;}
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs any SQL text as given with no bound arguments; the caller receives an open Cursor and
     * is responsible for closing it.
     */
    public Cursor Select(String Sql)
    {
        Cursor Recordatorio = nBD.rawQuery(Sql, null);
        return Recordatorio;
    }

    /**
     * Clears RA_FOTOS_OFERTAS only; it does nothing when abrir has not set nBD.
     */
    public void VaciarBD()
    {
        if (nBD != null)
        {
            nBD.delete(N_TABLA_RA_FOTOS_OFERTAS, "", null);
        }
    }

    /**
     * Links a detail to a video; the composite key makes a repeated pair fail, and insert then
     * returns -1.
     */
    public long insertIpvMaestroDetalleVideo(Long idIpvMaestroDetalle,Integer idVideo) {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("ID_RA_IPV_DETALLE", idIpvMaestroDetalle);
            nInicial.put("ID_VIDEO", idVideo);
            nRegistro = nBD.insert(N_TABLA_RA_IPV_DETALLE_VIDEO, null, nInicial);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * The caller supplies the video ID; updateVideo later changes only the URL of that row.
     */
    public long insertVideo(Integer id, String url) {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("ID", id);
            nInicial.put("URL", url);
            nRegistro = nBD.insert(N_TABLA_VIDEO, null, nInicial);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }

    /**
     * Returns the number of rows changed: 0 when no VIDEO row has this ID.
     */
    public long updateVideo(Integer id,String url){
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("URL", url);

            nRegistro = nBD.update(N_TABLA_VIDEO, nInicial, "ID=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRegistro;
    }
    /**
     * Sets MARCADO and UNIDADES on one kit row, by analogy with updateOferta for offers.
     */
    public long updateIpvMaestroDetalleKit(Long idRaIpvDetalleKit, String Marcado,int unidades)
    {
        long nRegistro = 0;
        try
        {
            ContentValues nInicial = new ContentValues();
            nInicial.put("MARCADO", Marcado);
            // "UNIDADEs" still names the UNIDADES column because SQLite ignores case in column
            // names.
            nInicial.put("UNIDADEs", unidades);

            nRegistro = nBD.update(N_TABLA_RA_IPV_DETALLE_KIT, nInicial, "ID=" + idRaIpvDetalleKit, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return nRegistro;
    }
    /**
     * Empties any named table and then compacts the file; it returns without doing anything when
     * the database is not open.
     */
    public void TruncateTable(String tabla)
    {
        if (nBD == null) return;
        nBD.beginTransaction();
        try
        {
            // Runs inside its own transaction, so a failure leaves the table unchanged; a caller
            // already inside beginTransaction makes this a nested transaction.
            nBD.execSQL("DELETE FROM " + tabla);
            nBD.setTransactionSuccessful();
        } finally
        {
            nBD.endTransaction();
        }
        // VACUUM is run after endTransaction because SQLite refuses VACUUM inside an open
        // transaction; it rewrites the file to free the space of the deleted rows.
        nBD.execSQL("VACUUM");
    }
}
