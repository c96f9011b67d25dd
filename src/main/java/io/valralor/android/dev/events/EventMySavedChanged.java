package io.valralor.android.dev.events;

/**
 * Přidaný nebo odebrni odkaz,
 * nebo se vymazali odkazy
 * => je třeba provést reload listview v seznamu
 */
public class EventMySavedChanged {
}
