/*
 * Inserts one code and its type, both upper-cased, into the Codes table when run, here on an async
 * task.
 */
package net.priroria.cr;

import net.priroria.cr.utils.Transmitter;

public class Inserter implements Runnable {
    String code, type;
    public Inserter(String code, String type) {
        this.code = code;
        this.type = type;
    }
    @Override
    public void run() {
        Transmitter.runPreparedUpdate("INSERT INTO Codes (Code, Type) VALUES (?, ?);", code.toUpperCase(), type.toUpperCase());
    }
}
