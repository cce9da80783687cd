/** The type of RenderPipeline.cache, which is only ever cleared; no file names its members. */
final class PipelineCache {
}
