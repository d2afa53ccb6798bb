package de.velvorio.exchange.model;

/**
 * Category of a communication channel; travels as its ordinal.
 */
public enum TeleKommunikationsWegTypKategorieExchange {
  PRIVAT, GESCHAEFTLICH, SONSTIGE
}
