package telveto.ads;

/** The statics of Game under the name the panels use. */
public class GameHost extends Game {
}
