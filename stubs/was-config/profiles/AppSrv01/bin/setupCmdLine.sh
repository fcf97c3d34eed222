#!/bin/sh
# Sample WebSphere profile of the stand-in (no WebSphere is installed): the bootstraps read
# WAS_HOME, WAS_CELL and WAS_NODE from this script.
WAS_HOME="/opt/WebSphere/AppServer"
USER_INSTALL_ROOT="/opt/WebSphere/AppServer/profiles/AppSrv01"
WAS_CELL=sampleCell
WAS_NODE=sampleNode
export WAS_HOME USER_INSTALL_ROOT WAS_CELL WAS_NODE
