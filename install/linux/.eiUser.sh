#!/bin/sh
# Installed to /opt/zalriTia/DeviceManager: prints the desktop user's name after a
# seven-character prefix, as ApplicationLauncher reads it.
echo "DMUSER ${SUDO_USER:-$(id -un)}"
