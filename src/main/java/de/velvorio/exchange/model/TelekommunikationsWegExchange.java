/*
 * Carries one telecommunication entry, a number with a remark plus a type and a category enum,
 * across Android Parcels. writeToParcel writes the base data, three strings, then each enum as its
 * ordinal, using -1 for null; the Parcel constructor, reached through CREATOR, reverses this in
 * the same order.
 */
package de.velvorio.exchange.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.exchange.base.BaseExchangeData;

public class TelekommunikationsWegExchange extends BaseExchangeData {

  public String                                     serverID            = "";
  public String                                     nummer              = "";
  public String                                     bemerkung           = "";
  /**
   * The defaults apply only to the no-argument constructor; the other constructors may set either
   * enum to null, which the parcel format handles.
   */
  public TeleKommunikationsWegTypExchange           teleKommunikationsWegTypExchange = TeleKommunikationsWegTypExchange.FESTNETZ;
  public TeleKommunikationsWegTypKategorieExchange  teleKommunikationsWegTypKategorieTyp = TeleKommunikationsWegTypKategorieExchange.SONSTIGE;

  public TelekommunikationsWegExchange() {

    super();
  }

  public TelekommunikationsWegExchange(String serverID, String nummer, String bemerkung, TeleKommunikationsWegTypExchange teleKommunikationsWegTypExchange, TeleKommunikationsWegTypKategorieExchange teleKommunikationsWegTypKategorieTyp) {

    this.serverID = serverID;
    this.nummer = nummer;
    this.bemerkung = bemerkung;
    this.teleKommunikationsWegTypExchange = teleKommunikationsWegTypExchange;
    this.teleKommunikationsWegTypKategorieTyp = teleKommunikationsWegTypKategorieTyp;
  }

  protected TelekommunikationsWegExchange(Parcel in) {

    super(in);

    this.serverID = in.readString();
    this.nummer = in.readString();
    this.bemerkung = in.readString();
    
    // The int is an index into values(), so a parcel can only be read by code whose enum constants
    // are declared in the same order as the writer's; for example, ordinal 0 means the first
    // declared constant, and -1 restores null.
    int ordinal = in.readInt();
    this.teleKommunikationsWegTypExchange = (ordinal == -1 ? null : TeleKommunikationsWegTypExchange.values()[ordinal]);

    ordinal = in.readInt();
    this.teleKommunikationsWegTypKategorieTyp = (ordinal == -1 ? null : TeleKommunikationsWegTypKategorieExchange.values()[ordinal]);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    super.writeToParcel(dest, flags);

    dest.writeString(serverID);
    dest.writeString(nummer);
    dest.writeString(bemerkung);
    // Null is written as -1 because no ordinal can be negative, so the reader can tell a missing
    // type apart from the first constant.
    dest.writeInt((teleKommunikationsWegTypExchange == null ? -1: teleKommunikationsWegTypExchange.ordinal()));
    dest.writeInt((teleKommunikationsWegTypKategorieTyp == null ? -1: teleKommunikationsWegTypKategorieTyp.ordinal()));
  }

  public static final Parcelable.Creator<TelekommunikationsWegExchange> CREATOR = new Parcelable.Creator<TelekommunikationsWegExchange>() {

    public TelekommunikationsWegExchange createFromParcel(Parcel in) {

      return new TelekommunikationsWegExchange(in);
    }

    public TelekommunikationsWegExchange[] newArray(int size) {

      return new TelekommunikationsWegExchange[size];
    }
  };
}
