/*
 * Holds print settings as four int flags and three long printer ids, plus a list of Printer
 * objects, and passes them between Android components as a Parcelable. The scalar fields are
 * written first and the list last, and the private Parcel constructor reads them back in the same
 * order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PrintConfig implements Parcelable {
	private int print = 0;
	private int print_client = 0;
	private int print_advisor = 0;
	private int print_warehouse = 0;

	/**
	 * Default to 0 when nothing sets them, and are parcelled with writeLong, so they are never
	 * null.
	 */
	private long client_printer_id = 0;
	private long advisor_printer_id = 0;
	private long warehouse_printer_id = 0;

	/**
	 * Created up front because the Parcel constructor fills this same list rather than assigning a
	 * new one.
	 */
	private ArrayList<Printer> printers = new ArrayList<>();

	public PrintConfig() {

	}

	private PrintConfig(Parcel in) {
		// Order is very important!
		this.print = in.readInt();
		this.print_client = in.readInt();
		this.print_advisor = in.readInt();
		this.print_warehouse = in.readInt();
		this.client_printer_id = in.readLong();
		this.advisor_printer_id = in.readLong();
		this.warehouse_printer_id = in.readLong();
		// Field initializers run before this body, so printers is already an empty list for
		// readTypedList to fill with items built by Printer.CREATOR. The list is read last because
		// writeToParcel writes it last.
		in.readTypedList(this.printers, Printer.CREATOR);
	}

	public int getPrint() {	return print;}
	public int getPrint_client() {	return print_client;}
	public int getPrint_advisor() {	return print_advisor;}
	public int getPrint_warehouse() {	return print_warehouse;}

	public long getClient_printer_id() {	return client_printer_id;}
	public long getAdvisor_printer_id() {	return advisor_printer_id;}
	public long getWarehouse_printer_id() {	return warehouse_printer_id;}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this PrintConfig and
	 * in any later parcel.
	 */
	public ArrayList<Printer> getPrinters() {
		return printers;
	}

	public void setPrint(int print) {	this.print = print;			}
	public void setPrint_client(int print_client) {	this.print_client = print_client;			}
	public void setPrint_advisor(int print_advisor) {	this.print_advisor = print_advisor;			}
	public void setPrint_warehouse(int print_warehouse) {	this.print_warehouse = print_warehouse;			}

	public void setClient_printer_id(long client_printer_id) {	this.client_printer_id = client_printer_id;			}
	public void setAdvisor_printer_id(long advisor_printer_id) {	this.advisor_printer_id = advisor_printer_id;			}
	public void setWarehouse_printer_id(long warehouse_printer_id) {	this.warehouse_printer_id = warehouse_printer_id;			}

	/**
	 * Keeps the given list by reference instead of copying it, so the caller and this object share
	 * it.
	 */
	public void setPrinters(ArrayList<Printer> printers) {
		this.printers = printers;
	}

  	  public int describeContents() {return 0;	}

  	  public void writeToParcel(Parcel dest, int flags) {
  		  dest.writeInt(print); 
  		  dest.writeInt(print_client);
  		  dest.writeInt(print_advisor);
  		dest.writeInt(print_warehouse);
  		dest.writeLong(client_printer_id);
  		dest.writeLong(advisor_printer_id);
  		dest.writeLong(warehouse_printer_id);
		// Each Printer is written by its own writeToParcel. Its layout must match what
		// Printer.CREATOR reads back in the constructor.
		dest.writeTypedList(this.printers);
  		
  	}

	public static final Parcelable.Creator<PrintConfig> CREATOR = new Parcelable.Creator<PrintConfig>() {
  		  
  		  public PrintConfig createFromParcel(Parcel source) {
  			  return new PrintConfig(source);
  		  }

  		  public PrintConfig[] newArray(int size) {
  			  return new PrintConfig[size];
  		  }
  	};

}
