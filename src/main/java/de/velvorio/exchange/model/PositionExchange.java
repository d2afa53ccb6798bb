/*
 * Carries one position record, with nested unit, cost-bearer, project-file, storage-location,
 * parent and child records, across Android Parcels. writeToParcel emits the base-class data first
 * and then every field in a fixed sequence; the Parcel constructor, reached through CREATOR, reads
 * them back in that same sequence. Nested records travel as Parcelables and are rebuilt by their
 * own creators, so their write and read order must match as well. Any field that is added, removed
 * or moved must change both methods the same way, or every later value is read from the wrong
 * position.
 */
package de.velvorio.exchange.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.exchange.base.BaseExchangeData;

public class PositionExchange extends BaseExchangeData {

  public String                       serverID        = "";
  public String                       katalogServerID = "";
  public String                       kurztext        = "";
  public String                       name            = "";
  public String                       positionstyp    = "";
  public MasseinheitExchange          masseinheitExchange;
  public double                       preiseinheit    = 0;
  public double                       einzelpreis     = 0;
  public double                       clientMenge     = 0;
  public double                       serverMenge     = 0;
  public String                       chargennummer   = "";
  public String                       seriennummer    = "";
  public KostentraegerExchange        kostentraegerExchange;
  public ProjektakteExchange          projektakteExchange;
  public String                       bestellnummer   = "";
  public String                       liefertermin    = "";
  public String                       lieferzeit      = "";
  public String                       notizen         = "";
  public String                       eanCode         = "";
  public PositionExchange             parent;
  public PositionExchange[]           children;
  public LagerortExchange             lagerortExchange;
  
  /**
   * The string fields keep their "" initialisers, so an instance built here never has null text;
   * only the nested records and the tree links start as null.
   */
  public PositionExchange() {

    super();

    this.masseinheitExchange = null;
    this.kostentraegerExchange = null;
    this.projektakteExchange = null;
    this.parent = null;
    this.children = null;
    this.lagerortExchange = null;
  }

  /**
   * Stores each argument as given, so null strings replace the "" defaults and the children array
   * is shared with the caller rather than copied; the base part comes from the implicit
   * no-argument super constructor.
   */
  public PositionExchange(String serverID, String katalogServerID, String kurztext, String name, String positionstyp, MasseinheitExchange masseinheitExchange, double preiseinheit, double einzelpreis, double clientMenge, double serverMenge, String chargennummer, String seriennummer, KostentraegerExchange kostentraegerExchange, ProjektakteExchange projektakteExchange, String bestellnummer, String liefertermin, String lieferzeit, String notizen, String eanCode, PositionExchange parent, PositionExchange[] children, LagerortExchange lagerortExchange) {

    this.serverID = serverID;
    this.katalogServerID = katalogServerID;
    this.kurztext = kurztext;
    this.name = name;
    this.positionstyp = positionstyp;
    this.masseinheitExchange = masseinheitExchange;
    this.preiseinheit = preiseinheit;
    this.einzelpreis = einzelpreis;
    this.clientMenge = clientMenge;
    this.serverMenge = serverMenge;
    this.chargennummer = chargennummer;
    this.seriennummer = seriennummer;
    this.kostentraegerExchange = kostentraegerExchange;
    this.projektakteExchange = projektakteExchange;
    this.bestellnummer = bestellnummer;
    this.liefertermin = liefertermin;
    this.lieferzeit = lieferzeit;
    this.notizen = notizen;
    this.eanCode = eanCode;
    this.parent = parent;
    this.children = children;
    this.lagerortExchange = lagerortExchange;
  }

  /**
   * super(in) must come first because writeToParcel lets the base class write before any field
   * here, so reading starts at the same position.
   */
  protected PositionExchange(Parcel in) {

    super(in);

    this.serverID = in.readString();
    this.katalogServerID = in.readString();
    this.kurztext = in.readString();
    this.name = in.readString();
    this.positionstyp = in.readString();

    // readParcelable needs a class loader able to resolve the nested type, so each call passes the
    // loader of the class it expects.
    this.masseinheitExchange = in.readParcelable(MasseinheitExchange.class.getClassLoader());
    this.preiseinheit = in.readDouble();
    this.einzelpreis = in.readDouble();
    this.clientMenge = in.readDouble();
    this.serverMenge = in.readDouble();
    this.chargennummer = in.readString();
    this.seriennummer = in.readString();

    this.kostentraegerExchange = in.readParcelable(KostentraegerExchange.class.getClassLoader());
    this.projektakteExchange = in.readParcelable(ProjektakteExchange.class.getClassLoader());

    this.bestellnummer = in.readString();
    this.liefertermin = in.readString();
    this.lieferzeit = in.readString();
    this.notizen = in.readString();
    this.eanCode = in.readString();

    // The parent is rebuilt as a separate object through this same constructor, and
    // createTypedArray uses CREATOR for each element; a null children array, which writeTypedArray
    // encodes as length -1, comes back as null.
    this.parent = in.readParcelable(PositionExchange.class.getClassLoader());
    this.children = in.createTypedArray(PositionExchange.CREATOR);
    this.lagerortExchange = in.readParcelable(LagerortExchange.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    super.writeToParcel(dest, flags);

    dest.writeString(serverID);
    dest.writeString(katalogServerID);
    dest.writeString(kurztext);
    dest.writeString(name);
    dest.writeString(positionstyp);

    // writeParcelable records the class name along with the data, which lets readParcelable in the
    // constructor recreate the right type, and it also encodes null so that an absent unit reads
    // back as null.
    dest.writeParcelable(masseinheitExchange, flags);
    dest.writeDouble(preiseinheit);
    dest.writeDouble(einzelpreis);
    dest.writeDouble(clientMenge);
    dest.writeDouble(serverMenge);
    dest.writeString(chargennummer);
    dest.writeString(seriennummer);

    dest.writeParcelable(kostentraegerExchange, flags);
    dest.writeParcelable(projektakteExchange, flags);

    dest.writeString(bestellnummer);
    dest.writeString(liefertermin);
    dest.writeString(lieferzeit);
    dest.writeString(notizen);
    dest.writeString(eanCode);

    dest.writeParcelable(parent, flags);
    // Unlike writeParcelable, writeTypedArray stores no class names, so the reader must supply
    // CREATOR, as the constructor does.
    dest.writeTypedArray(children, flags);
    dest.writeParcelable(lagerortExchange, flags);
  }

  /**
   * Android looks up this static field to unparcel the class; newArray only allocates an empty
   * array of the requested size.
   */
  public static final Parcelable.Creator<PositionExchange> CREATOR = new Parcelable.Creator<PositionExchange>() {

    public PositionExchange createFromParcel(Parcel in) {

      return new PositionExchange(in);
    }

    public PositionExchange[] newArray(int size) {

      return new PositionExchange[size];
    }
  };
}
