package app.bridge

import channel.BridgeChannel

// No-op default configuration for a registered converter.
fun ContentConverter.emptyHandler() {
}

/**
 * Leaving out configuration registers the converter with the no-op emptyHandler.
 */
fun ContentHandler.registerDefaults(
    channel: BridgeChannel,
    converter: ContentConverter,
    configuration: ContentConverter.() -> Unit = ContentConverter::emptyHandler,
) {
    register(channel, converter, configuration)
}
