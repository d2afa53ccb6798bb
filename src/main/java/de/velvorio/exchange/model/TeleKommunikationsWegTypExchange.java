package de.velvorio.exchange.model;

/**
 * Kind of a communication channel; travels as its ordinal.
 */
public enum TeleKommunikationsWegTypExchange {
  FESTNETZ, MOBIL, EMAIL, FAX, WEB
}
