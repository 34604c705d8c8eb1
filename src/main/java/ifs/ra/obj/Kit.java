/*
 * Updates one kit row's photos and editable price through a DB_Recep connection built from the
 * Kits activity held as context. Exceptions while opening or updating are printed, and the
 * connection is closed afterwards.
 */
package ifs.ra.obj;

import android.content.Context;

import ifs.ra.activities.Kits;
import ifs.ra.db.DB_Recep;

public class Kit {
	
	Context context;

	public Kit(Kits kits) {
		context = kits;
	}

	public void updateDetalleKit(Long id_ra_ipv_detalle_kits,
			String photos, int editablePrice) {
		DB_Recep db_recep = new DB_Recep(context);
		try {
			db_recep.abrir();
			db_recep.updateIpvMaestroDetalleKit(id_ra_ipv_detalle_kits, photos, editablePrice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db_recep.cerrar();
	}

}
