// The unit normal of a flat-lit face of a software model.
final class FaceNormal {
	int nx;
	int ny;
	int nz;

	FaceNormal() {
	}

	FaceNormal(FaceNormal source) {
		this.nx = source.nx;
		this.ny = source.ny;
		this.nz = source.nz;
	}
}
