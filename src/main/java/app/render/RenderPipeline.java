package app.render;

import engine.GameEngine;

import javax.microedition.khronos.opengles.GL10;

import renderer.BaseSceneRenderer;

import renderqueue.CommandBatch;

/**
 * 渲染器管线。
 */
public class RenderPipeline extends BaseSceneRenderer {
	
	/**
	 * 构造渲染管线。
	 */
	public RenderPipeline() {
		super();

		// The base list is replaced so that this renderer is the only entry.
		renderers.clear();
		
		renderers.add(new SceneRenderer());
	}
	
	/**
	 * 渲染数据。
	 * @param gl GL对象
	 * @param renderTarget 目标渲染器
	 * @param commandBatch 命令批次
	 * @return 总是返回true
	 */
	@Override
	public boolean renderBatch(GL10 gl, GameEngine renderTarget,
			CommandBatch commandBatch) {
		// Every list in the batch goes to the first renderer. The result of render is ignored.
		for (int i = 0; i < commandBatch.getListCount(); ++i) {
			renderers.get(0).render(gl, renderTarget, commandBatch.getList(i));
		}	
		
		return true;
	}
}
