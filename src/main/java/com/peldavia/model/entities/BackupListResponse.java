package com.peldavia.model.entities;

import java.util.ArrayList;

/**
 * The cloud's answer to a backup list request.
 */
public class BackupListResponse {
    private ArrayList<Backup> list;

    public ArrayList<Backup> getList() {
        return list;
    }
}
