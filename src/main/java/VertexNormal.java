// A vertex normal of a software model: the sum of the unit normals of the faces that share the
// vertex, and how many were added.
final class VertexNormal {
	int nx;
	int ny;
	int nz;
	int weight;

	VertexNormal() {
	}

	VertexNormal(VertexNormal source) {
		this.nx = source.nx;
		this.ny = source.ny;
		this.nz = source.nz;
		this.weight = source.weight;
	}
}
