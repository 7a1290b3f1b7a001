/*
 * Builds a base-map tile store through BaseMapUtils, wraps it in a MarkerOverlay and makes the map
 * view the store's listener. setDrawContext draws the layer at once into the viewport it receives.
 */
package milator.view;

import milator.overlay.MapTool;
import milator.overlay.MapViewport;
import milator.overlay.MarkerOverlay;
import milator.overlay.TileProvider;
import milator.storage.BaseMapUtils;

//wraps a base map layer; the container receives its events
class MapLayerHolder
{

	MapTool layer;

	MapLayerHolder(MapView container)
	{
		TileProvider baseMap = BaseMapUtils.createBaseMapStore(0, 0, container.getContext());
		layer = new MarkerOverlay(baseMap);
		baseMap.setListener(container);
	}

	void setDrawContext(MapViewport drawContext)
	{
		if(null != layer)
		{
			layer.draw(drawContext);
		}
	}

}
