/*
 * Carries a project-file record with four text fields across Android Parcels, after whatever the
 * base class writes. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR is the entry point Android uses to rebuild an instance.
 */
package de.velvorio.exchange.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.exchange.base.BaseExchangeData;

public class ProjektakteExchange extends BaseExchangeData {

  public String serverID             = "";
  public String projektaktennummer   = "";
  public String bezeichnung          = "";
  public String person               = "";

  public ProjektakteExchange() {

    super();
  }

  /**
   * Arguments are stored as given, so a null argument replaces the "" default.
   */
  public ProjektakteExchange(String serverID, String projektaktennummer,
      String bezeichnung, String person) {

    this.serverID = serverID;
    this.projektaktennummer = projektaktennummer;
    this.bezeichnung = bezeichnung;
    this.person = person;
  }

  /**
   * The read order here (base part first, then serverID, number, description, person) must mirror
   * writeToParcel exactly; swapping two lines would silently exchange the values of those two
   * strings.
   */
  protected ProjektakteExchange(Parcel in) {

    super(in);

    this.serverID = in.readString();
    this.projektaktennummer = in.readString();
    this.bezeichnung = in.readString();
    this.person = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    super.writeToParcel(dest, flags);

    dest.writeString(serverID);
    dest.writeString(projektaktennummer);
    dest.writeString(bezeichnung);
    dest.writeString(person);
  }

  public static final Parcelable.Creator<ProjektakteExchange> CREATOR = new Parcelable.Creator<ProjektakteExchange>() {

    public ProjektakteExchange createFromParcel(Parcel in) {

      return new ProjektakteExchange(in);
    }

    public ProjektakteExchange[] newArray(int size) {

      return new ProjektakteExchange[size];
    }
  };
}
