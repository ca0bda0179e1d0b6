#!/bin/sh
# Runs a command inside the network namespace the UPnP runs need (HOST-NOTES): a veth pair
# 10.77.0.1 / 10.77.0.2 with multicast routed on it and no route off the machine.
# The namespace is made on first use; NETNS names it (default dmc). Needs root.
# The M-POV device's AP-mode address (Utility.APIP) is held on v1 beside 10.77.0.2, so a renderer
# stand-in can stand there (the device in AP mode), the device stand-in answers there, and nothing
# goes off the machine.
set -e
NS=${NETNS:-dmc}
if ! ip netns list | grep -qw "^$NS"; then
    ip netns add "$NS"
    ip netns exec "$NS" sh -c 'ip link add v0 type veth peer name v1
        ip addr add 10.77.0.1/24 dev v0; ip addr add 10.77.0.2/24 dev v1
        ip link set v0 up; ip link set v1 up; ip link set lo up
        ip route add 239.0.0.0/8 dev v0'
fi
ip netns exec "$NS" ip addr replace 192.168.1.1/32 dev v1
exec ip netns exec "$NS" "$@"
