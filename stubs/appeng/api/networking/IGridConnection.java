// Stand-in for Applied Energistics 2's IGridConnection: a link between two grid nodes, enough for alvemex.
package appeng.api.networking;

public interface IGridConnection {
    IGridNode getOtherSide(IGridNode gridNode);
    void destroy();
}
