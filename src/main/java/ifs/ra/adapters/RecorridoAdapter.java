/*
 * Lists Recorrido entries as numbered rows, using listitem_recorridos or, at an aspect ratio of
 * 1.5 or below, its _43 variant, with child views cached in a ViewHolder tag. Each bind shows the
 * departure date, the departure and arrival times, and the elapsed minutes and seconds from
 * printDateDifference. It also shows getNombreProbador(), a source label taken from string
 * resources, and the distance from arrival minus departure kilometres.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Recorrido;

import java.util.Date;

public class RecorridoAdapter extends ArrayAdapter<Recorrido>
{
	Activity context = null;

	public RecorridoAdapter(Activity context)
	{
		super(context, R.layout.listitem_recorrido);
		this.context = context;
	}

	private class ViewHolder
	{
		TextView tvNumRec;
		TextView tvFecha;
		TextView tvhora;
        TextView tvtime;
		TextView tvprobador;
        TextView tvSource;
		TextView tvkms;
        View hll;

		private void loadView(View view)
		{
			tvNumRec = (TextView)view.findViewById(R.id.tvNumRec);
			tvFecha = (TextView)view.findViewById(R.id.tvFecha);
			tvhora = (TextView)view.findViewById(R.id.tvhora);
			tvtime = (TextView)view.findViewById(R.id.tvtime);
			tvprobador = (TextView)view.findViewById(R.id.tvprobador);
			tvSource = (TextView)view.findViewById(R.id.tvsource);
			tvkms = (TextView)view.findViewById(R.id.tvkms);
            hll = view.findViewById(R.id.hl1);
		}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		View v = view;

	    if(v == null)
	    {
	        LayoutInflater inflater =
	            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = inflater.inflate(R.layout.listitem_recorridos, null);
            double screenAspectRatio = Utils.getScreenAspectRatio(context);
            if (screenAspectRatio <= 1.5) {
                v = inflater.inflate(R.layout.listitem_recorridos_43, null);
            }

	        holder = new ViewHolder();
	        holder.loadView(v);

	        v.setTag(holder);
	    }
	    else
	    {
	    	holder = (ViewHolder)v.getTag();
	    }

	     Recorrido r = getItem(position);
	     // The row number is one-based from the list position, not an id from the item. For
	     // example, position 0 shows "1".
	     holder.tvNumRec.setText(String.valueOf((position + 1)));
	     holder.tvFecha.setText(Utils.getDateTimeFormat(Utils.formatDateTime(Utils.FORMAT_DATE, r.getHoraSalida()), context));
	     holder.tvhora.setText(String.format("%s - %s", Utils.formatDateTime(Utils.FORMAT_TIME, r.getHoraSalida()), Utils.formatDateTime(Utils.FORMAT_TIME, r.getHoraLlegada())));
	     printDateDifference(holder, r.getHoraSalida(), r.getHoraLlegada());
	     holder.tvprobador.setText(r.getNombreProbador());

         String source;
         // Source codes 0, 1 and 5 each pick a string resource. Any other value leaves the label
         // empty, which also clears text left by a recycled row.
         if(r.getSource() == 0) {
             source = context.getResources().getString(R.string.title_reparation_reception_data);
         }else if(r.getSource() == 1) {
             source = context.getResources().getString(R.string.title_report_workshop);
         }else if(r.getSource() == 5) {
             source = context.getResources().getString(R.string.fecentrega);
         }else{
             source = "";
         }

        holder.tvSource.setText(source);
	     // Distance is arrival km minus departure km, formatted by Utils.formatDistance. For
	     // example, 12000 and 12035 give 35.
	     holder.tvkms.setText(Utils.formatDistance(context, r.getKmLlegada() - r.getKmSalida()));

        holder.hll.setBackgroundColor(Theme.getSecondaryColor());
    	 return v;
	}

	/**
	 * Splits the gap between two non-null dates into whole minutes and leftover seconds, dropping
	 * milliseconds; for example, 125500 ms shows "2m 5s". Durations over an hour stay in minutes,
	 * such as 90m. An arrival before departure gives negative parts.
	 */
	private void printDateDifference(ViewHolder holder, Date startDate, Date endDate) {
		long different = endDate.getTime() - startDate.getTime();

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		holder.tvtime.setText(String.valueOf(elapsedMinutes) + "m " +  String.valueOf(elapsedSeconds) + "s");
	}
}
