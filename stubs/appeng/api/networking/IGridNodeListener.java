// Stand-in for Applied Energistics 2's IGridNodeListener: the owner's callback when a node's saved data changes, enough for alvemex.
package appeng.api.networking;

@FunctionalInterface
public interface IGridNodeListener<T> {
    void onSaveChanges(T nodeOwner, IGridNode node);
}
