// Part of the backend's replacement: favourite places, recent places and airport zones.
package backend;

class Places {

    Places(Backend backend) {
    }
}
