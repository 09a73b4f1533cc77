/*
 * One cloud-server backup as listed by CloudServerBase.getBackups(); its id is what restoreBackup
 * and deleteBackup take.
 */
package net.ralnoren.api.services.cloudservers;

import java.util.GregorianCalendar;

public class Backup {
    private int id;
    private String name;
    private GregorianCalendar createdAt;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GregorianCalendar getCreatedAt() {
        return createdAt;
    }
}
