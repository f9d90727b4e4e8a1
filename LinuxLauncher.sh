#!/bin/sh
# Starts the device manager; ApplicationLauncher.restartDeviceManager runs it from the program's
# folder to restart it.
cd "$(dirname "$0")" && exec mvn -q exec:exec@start
