package device.protocol;

/**
 * Package-private type with no members, usable only inside device.protocol.
 */
class EmptyMarker {
}
