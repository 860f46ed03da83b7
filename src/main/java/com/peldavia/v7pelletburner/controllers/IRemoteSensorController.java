/*
 * Contract for managing remote sensors: adding, removing and renaming a sensor, reading current
 * values and discovering sensors. Removing, renaming and reading can fail with I/O or parse
 * exceptions.
 */
package com.peldavia.v7pelletburner.controllers;

import com.peldavia.model.entities.RemoteSensor;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.ArrayList;

public interface IRemoteSensorController {
    void addSensor(RemoteSensor sensor);

    void removeSensor(RemoteSensor sensor) throws IOException, ParseException;

    int setName(RemoteSensor sensor) throws IOException, ParseException;

    ArrayList<RemoteSensor> readValues() throws IOException, ParseException;

    ArrayList<RemoteSensor> discoverSensors();
}
