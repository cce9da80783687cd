/** A platform handler SpriteTile.createPlatformHandler can make (see kba). */
final class ko extends kba {
}
