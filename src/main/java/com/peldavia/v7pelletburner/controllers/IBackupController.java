/*
 * Contract for the cloud backup operations: list, push, delete, rename and request a new backup.
 * Each is declared to throw checked exceptions on failure.
 */
package com.peldavia.v7pelletburner.controllers;

import com.peldavia.model.entities.Backup;

import java.io.IOException;
import java.util.ArrayList;

public interface IBackupController {
    ArrayList<Backup> list() throws Exception;

    BackupController.BackupResponse push(int id) throws Exception;

    boolean delete(int blobId) throws IOException;

    BackupController.BackupResponse rename(Backup backup) throws IOException;

    BackupController.BackupResponse backup() throws IOException;
}
