/*
 * Lets a list row hand back the track record it stands for.
 */
package milator.view;

import milator.storage.TrackRecord;

interface ApSupplier {
	TrackRecord getAp();
}
