// Part of the backend's replacement: bookings, the stand-in drivers near a pickup and the trip states they move
// through, told over socket.io.
package backend;

class Trips {

    Trips(Backend backend) {
    }
}
