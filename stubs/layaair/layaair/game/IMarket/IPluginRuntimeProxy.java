// Stands in for the LayaAir game engine's runtime proxy interface (the engine is a host program,
// not rebuilt here). The app's RuntimeProxy implements it; the stand-in engine calls nothing on it.
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
}
