/*
 * Manages one connection that requests resources by tag and puts the responses back together.
 * createRequest queues a request as normal (waitingQueue) or urgent (priorityQueue).
 * processIncoming, called repeatedly, writes a 4-byte packet for each queued request and moves it
 * to deferredQueue or readyQueue. It then reads 8-byte response headers and payload bytes, in
 * 512-byte blocks, into the matching request's buffer, passing each byte through XorCipher.apply
 * when xorKey is set. An I/O failure closes the stream, sets connectionState to -2 and counts an
 * error; attachConnection then takes a new stream and requeues requests already sent. The static
 * helpers for bit reversal, coordinate rotation and viewport bounds share no state with the
 * connection.
 */
import java.io.IOException;

final class ServerConnection {

	/**
	 * Milliseconds since data last arrived; processIncoming closes the stream once this passes
	 * 30000.
	 */
	private int			idleTicks;
	private NetworkStream	connection;
	/**
	 * Outgoing packet buffer; every packet is exactly these 4 bytes, rebuilt from position 0 each
	 * time.
	 */
	private ByteStream	headerBuffer		= new ByteStream(4);
	private long		lastTime;
	/**
	 * Incremented on every failed write, read or reset.
	 */
	volatile int		errorCount			= 0;
	/**
	 * Set to -1 by resetConnection and to -2 after an I/O failure.
	 */
	volatile int		connectionState		= 0;
	/**
	 * Collects the 8-byte response header, or the 1-byte block marker, across several reads.
	 */
	private ByteStream	payloadBuffer		= new ByteStream(8);
	/**
	 * Zero means bytes go unchanged; resetConnection always makes it nonzero.
	 */
	private byte		xorKey				= 0;
	/**
	 * Response being filled; null means the next bytes start a new 8-byte header.
	 */
	private StreamReader	currentRequest;
	/**
	 * Urgent requests not yet written; processIncoming moves them to readyQueue after writing.
	 */
	private NodeList	priorityQueue		= new NodeList();
	private NodeList	readyQueue			= new NodeList();
	/**
	 * Normal requests not yet written; they go to deferredQueue after writing.
	 */
	private NodeList	waitingQueue		= new NodeList();
	private NodeList	deferredQueue		= new NodeList();
	static GroupCache	resourceTable;
	static ArchiveCache	sharedBuffer;
	static short		sentinelLimit	= Short.MAX_VALUE;
	static int[]		lookupTable		= new int[13];
	static int[][]	permutationTable = new int[][] { new int[] { 2, 4, 6, 0 }, new int[] { 0, 2, 4, 6 }, new int[] { 0, 2, 4 }, new int[] { 4, 0, 2 }, new int[] { 2, 4, 0 }, new int[] { 0, 2, 4 }, new int[] { 6, 0, 1, 2, 4, 5 }, new int[] { 0, 4, 7, 6 }, new int[] { 4, 7, 6, 0 }, new int[] { 0, 8, 6, 2, 9, 4 }, new int[] { 2, 9, 4, 0, 8, 6 }, new int[] { 2, 11, 4, 6, 10, 0 }, new int[] { 2, 4, 6, 0 } };

	/**
	 * Reverses the low count bits of value. Example with value 6 (110) and count 3: result goes 0,
	 * then 1, then 3 (011). A count of 0 or less returns 0. guard must keep (-70 - guard) / 56
	 * nonzero, or the division throws ArithmeticException.
	 */
	static final int reverseBits(int value, int count, int guard) {
		boolean flagSet = client.controlFlag != 0;
		guard = -101 % ((-70 - guard) / 56);
		reverseCalls++;
		int result = 0;
		int checkNext;
		if(flagSet) {
			checkNext = 0;
		} else {
			checkNext = 1;
		}

		while(true) {
			if(checkNext != 0) {
				if(count > 0) {
					checkNext = 0;
					continue;
				}

				return result;
			}

			// The shift count is masked to its low 5 bits, so this shifts by 1.
			result = result << 538113537 | 1 & value;
			value >>>= 1;
			count--;
			checkNext = 1;
		}
	}

	static int reverseCalls			= 0;
	static int rotateCalls			= 0;
	static int mixCalls				= 0;
	static int notifyCalls			= 0;
	static int readCalls			= 0;
	static int checkCalls			= 0;
	static int guardCalls			= 0;
	static int sumCalls				= 0;
	static int requestCalls			= 0;
	static int writeCalls			= 0;
	static int connectCalls			= 0;
	static int flushCalls			= 0;
	static int sendCalls			= 0;
	static int clearCalls			= 0;
	static int countReadyCalls		= 0;
	static int resetCalls			= 0;

	public ServerConnection() {
	}

	/**
	 * Returns true when 20 or more normal requests are queued, because ~n <= -21 means n >= 20. A
	 * dummy above -96 also clears sharedBuffer.
	 */
	final boolean isReady(byte dummy) {
		if(dummy > -96) {
			sharedBuffer = null;
		}

		checkCalls++;
		return ~this.queuedTotal((byte) 73) <= -21;
	}

	/**
	 * Writes type byte 7 followed by value. On failure it drops the stream the same way every
	 * sender here does.
	 */
	final void sendHeartbeat(int value) {
		writeCalls++;
		if(this.connection == null) {
			return;
		} else {
			try {
				this.headerBuffer.position = 0;
				this.headerBuffer.putByte((byte) -82, 7);
				this.headerBuffer.putMedium(value, value - 78);
				this.connection.write(this.headerBuffer.data, 0, -11679, 4);
			} catch (IOException writeEx) {
				try {
					this.connection.close(29241);
				} catch (Exception closeEx) {
					;
				}

				this.connection = null;
				this.connectionState = -2;
				++this.errorCount;
			}

		}
	}

	/**
	 * The tag is line plus stream shifted left by 16, since 881305808 masks to a shift of 16.
	 * Normal requests are refused once 20 are waiting or deferred, and urgent ones once 20 are
	 * pending or sent, by throwing RuntimeException. guard must keep (guard - 37) / 47 nonzero.
	 */
	final StreamReader createRequest(int line, boolean nextFlag, byte priority, int guard, int stream) {
		requestCalls++;
		long tag = line + (stream << 881305808);
		guard = 116 % ((guard - 37) / 47);
		StreamReader request = new StreamReader();
		request.offset = priority;
		request.urgent = nextFlag;
		request.tag = tag;
		if(!nextFlag) {
			if(this.queuedTotal((byte) 125) >= 20) {
				throw new RuntimeException();
			}

			this.waitingQueue.addLast(-82, request);
			if(client.controlFlag == 0) {
				return request;
			}
		}

		if(~this.countReady(6) <= -21) {
			throw new RuntimeException();
		} else {
			this.priorityQueue.addLast(-82, request);
			return request;
		}
	}

	/**
	 * Order matters here: the handshake packets go out before the queues are rebuilt, and lastTime
	 * is reset last so the idle timer starts at the attach.
	 */
	final void attachConnection(boolean flag, NetworkStream connection, int guard) {
		boolean flagSet = client.controlFlag != 0;
		if(this.connection != null) {
			try {
				this.connection.close(29241);
			} catch (Exception closeEx) {
				;
			}

			this.connection = null;
		}

		connectCalls++;
		this.connection = connection;
		this.sendAck(0);
		this.sendStateUpdate((byte) 108, flag);

		this.currentRequest = null;
		this.payloadBuffer.position = 0;

		// Requests already sent must be requested again on the new connection.
		StreamReader request;
		while(true) {
			// The loop keeps FIFO order, so resent requests go out in their original order. It
			// stops after one item when client.controlFlag is set.
			request = (StreamReader) this.readyQueue.removeFirst(0);
			if(request == null) {
				break;
			}

			this.priorityQueue.addLast(-82, request);
			if(flagSet) {
				break;
			}
		}

		while(true) {
			request = (StreamReader) this.deferredQueue.removeFirst(0);
			if(request == null) {
				break;
			}

			this.waitingQueue.addLast(guard + 6767, request);
			if(flagSet) {
				break;
			}
		}

		// A nonzero key is announced in its own packet: type 4, the key, then a zero short.
		if(this.xorKey != 0) {
			try {
				this.headerBuffer.position = 0;
				this.headerBuffer.putByte((byte) -82, 4);
				this.headerBuffer.putByte((byte) -82, this.xorKey);
				this.headerBuffer.putShort(0, 1502242504);
				this.connection.write(this.headerBuffer.data, 0, -11679, 4);
			} catch (IOException writeEx) {
				try {
					this.connection.close(29241);
				} catch (Exception closeEx) {
					;
				}

				++this.errorCount;
				this.connectionState = -2;
				this.connection = null;
			}
		}

		this.idleTicks = 0;
		if(guard != -6849) {
			clearStaticCaches((byte) 83);
		}

		this.lastTime = FrameRenderer.getCurrentTime(0);
	}

	/**
	 * Returns waitingQueue plus deferredQueue sizes. A guard of 30 or less skips the count and
	 * returns 108.
	 */
	private final int queuedTotal(byte guard) {
		sumCalls++;
		if(guard <= 30) {
			return 108;
		}

		return this.waitingQueue.size(64) - -this.deferredQueue.size(126);
	}

	/**
	 * Recurses at most once: the inner call passes 112, which stops the recursion. sharedBuffer is
	 * cleared on both levels.
	 */
	public static void clearStaticCaches(byte dummy) {
		lookupTable = null;
		resourceTable = null;
		permutationTable = null;
		if(dummy <= 110) {
			clearStaticCaches((byte) 112);
		}

		sharedBuffer = null;
	}

	/**
	 * Sends type byte 6 with the value 3. offset selects where in headerBuffer the write starts.
	 */
	private final void sendAck(int offset) {
		clearCalls++;
		if(this.connection == null) {
			return;
		} else {
			try {
				this.headerBuffer.position = 0;
				this.headerBuffer.putByte((byte) -82, 6);
				this.headerBuffer.putMedium(3, -124);
				this.connection.write(this.headerBuffer.data, offset, -11679, 4);
			} catch (IOException writeEx) {
				try {
					this.connection.close(29241);
				} catch (Exception closeEx) {
					;
				}

				this.connection = null;
				++this.errorCount;
				this.connectionState = -2;
			}

		}
	}

	/**
	 * Does nothing unless dummy is 19575.
	 */
	final void flush(int dummy) {
		if(dummy == 19575) {
			if(this.connection != null) {
				this.connection.flushOutput(true);
			}

			notifyCalls++;
		}
	}

	/**
	 * Does nothing when guard is 31 or less. Otherwise it sends type 2 for active or type 3 for
	 * inactive, followed by zero.
	 */
	final void sendStateUpdate(byte guard, boolean active) {
		if(guard > 31) {
			sendCalls++;
			if(this.connection == null) {
				return;
			} else {
				try {
					this.headerBuffer.position = 0;
					this.headerBuffer.putByte((byte) -82, active ? 2 : 3);
					this.headerBuffer.putMedium(0, 105);
					this.connection.write(this.headerBuffer.data, 0, -11679, 4);
				} catch (IOException writeEx) {
					try {
						this.connection.close(29241);
					} catch (Exception closeEx) {
						;
					}

					this.connectionState = -2;
					++this.errorCount;
					this.connection = null;
				}

			}
		}
	}

	/**
	 * A null connection also lands in the catch, as a NullPointerException.
	 */
	final void resetConnection(int code) {
		try {
			this.connection.close(29241);
		} catch (Exception closeEx) {
			;
		}

		resetCalls++;
		if(code <= 123) {
			permutationTable = (int[][]) null;
		}

		this.connection = null;
		double roll = Math.random();
		// New key in 1..255 for the next connection's stream obfuscation.
		this.xorKey = (byte) (int) (255.0D * roll + 1.0D);
		++this.errorCount;
		this.connectionState = -1;
	}

	/**
	 * Leaves connection set after closing it; the close code is code + 29241.
	 */
	final void closeWithCode(int code) {
		if(code != 0) {
			this.queuedTotal((byte) -118);
		}

		flushCalls++;
		if(this.connection != null) {
			this.connection.close(code + 29241);
		}
	}

	/**
	 * True only for type 6 when 20 or more urgent requests are pending or sent.
	 */
	final boolean isTypeSix(int type) {
		guardCalls++;
		if(type != 6) {
			return false;
		} else {
			return ~this.countReady(6) <= -21;
		}
	}

	/**
	 * The viewport's offsetX starts at baseHeight and drops by the lowest negative measure of a
	 * flipped entity on the tile. Example: baseHeight 100 with measures -20 and -50 gives 50, and
	 * the viewport is marked dirty. Without a negative measure, extraRef's height is subtracted
	 * instead. The value -32768 is ignored.
	 */
	static final void computeBounds(int plane, int tileX, int tileY, int baseHeight, ViewportBase viewport) {
		ChainNode node = SceneGraph.getTile(plane, tileX, tileY);
		if(node != null) {
			int lowest = 0;
			viewport.offsetY = (tileX << SceneConfig.tileShift) + Caches.spareA;
			viewport.offsetX = baseHeight;
			viewport.sizeHint = (tileY << SceneConfig.tileShift) + Caches.spareA;

			for(LinkedNode link = node.chainHead; link != null; link = link.next) {
				if(link.entity.flipped) {
					int measured = link.entity.measure(3891);
					if(measured != -32768 && measured < lowest) {
						lowest = measured;
					}
				}
			}

			if(lowest < 0) {
				viewport.offsetX += lowest;
				viewport.dirty = true;
			} else if(node.extraRef != null) {
				viewport.offsetX -= node.extraRef.height;
			}

			node.owner = viewport;
		}
	}

	/**
	 * Returns priorityQueue plus readyQueue sizes. Any dummy other than 6 also runs reverseBits,
	 * and its result is discarded.
	 */
	final int countReady(int dummy) {
		if(dummy != 6) {
			reverseBits(-76, -74, 31);
		}

		countReadyCalls++;
		return this.priorityQueue.size(-97) + this.readyQueue.size(dummy + 102);
	}

	/**
	 * Returns true when the call ended normally or nothing is outstanding. It returns false only
	 * when the stream is gone and requests are still queued.
	 */
	final boolean processIncoming(int guard) {
		boolean flagSet = client.controlFlag != 0;
		readCalls++;
		if(this.connection != null) {
			long now = FrameRenderer.getCurrentTime(0);
			int elapsed = (int) (now - this.lastTime);
			this.lastTime = now;
			// Capping each step at 200 keeps one long pause from reaching the 30000 idle limit by
			// itself.
			if(elapsed > 200) {
				elapsed = 200;
			}

			this.idleTicks += elapsed;
			if(this.idleTicks > 30000) {
				try {
					this.connection.close(29241);
				} catch (Exception closeEx) {
					;
				}

				this.connection = null;
			}
		}

		if(this.connection == null) {
			if(this.countReady(6) == 0 && ~this.queuedTotal((byte) 34) == -1) {
				return true;
			} else {
				return false;
			}
		} else {
			try {
				this.connection.checkError(-14);

				// Send the pending priority requests and move them to the ready queue.
				StreamReader request = (StreamReader) this.priorityQueue.firstNode((byte) 109);
				if(flagSet || request != null) {
					do {
						this.headerBuffer.position = 0;
						this.headerBuffer.putByte((byte) -82, 1);
						this.headerBuffer.putMedium((int) request.tag, -113);
						this.connection.write(this.headerBuffer.data, 0, -11679, 4);
						this.readyQueue.addLast(-82, request);
						request = (StreamReader) this.priorityQueue.nextNode(0);
					} while(request != null);
				}

				// Send the pending normal requests and move them to the deferred queue.
				request = (StreamReader) this.waitingQueue.firstNode((byte) 126);
				if(flagSet || request != null) {
					do {
						this.headerBuffer.position = 0;
						this.headerBuffer.putByte((byte) -82, 0);
						this.headerBuffer.putMedium((int) request.tag, -94);
						this.connection.write(this.headerBuffer.data, 0, -11679, 4);
						this.deferredQueue.addLast(-82, request);
						request = (StreamReader) this.waitingQueue.nextNode(0);
					} while(request != null);
				}

				// guard must keep (40 - guard) / 50 nonzero, otherwise ArithmeticException escapes
				// the IOException handler.
				guard = 21 % ((40 - guard) / 50);

				int reads = 0;
				// At most 100 read steps run per call; the loop returns as soon as no bytes are
				// available.
				if(flagSet || ~reads > -101) {
					do {
						int available = this.connection.available(0);
						if(~available > -1) {
							throw new IOException();
						}

						if(~available == -1) {
							return true;
						}

						this.idleTicks = 0;
						// Bytes still needed for a header: 8 for a new response, 1 at a block boundary.
						int headerSize = 0;
						if(this.currentRequest != null) {
							if(this.currentRequest.position == 0) {
								headerSize = 1;
								if(flagSet) {
									headerSize = 8;
								}
							}
						} else {
							headerSize = 8;
						}

						step: {
							if(headerSize > 0) {
								int toRead = headerSize - this.payloadBuffer.position;
								if(toRead > available) {
									toRead = available;
								}

								this.connection.read(this.payloadBuffer.data, toRead, 65, this.payloadBuffer.position);
								if(this.xorKey != 0) {
									int index = 0;
									if(flagSet || ~index > ~toRead) {
										do {
											this.payloadBuffer.data[this.payloadBuffer.position + index] = (byte) XorCipher.apply(this.payloadBuffer.data[this.payloadBuffer.position + index], this.xorKey);
											index++;
										} while(~index > ~toRead);
									}
								}

								this.payloadBuffer.position += toRead;
								if(headerSize <= this.payloadBuffer.position) {
									if(this.currentRequest == null) {
										this.payloadBuffer.position = 0;
										// Header layout: key high byte, key low short, a flags
										// byte whose bit 7 picks deferredQueue over readyQueue,
										// then the length mulH. keyHigh << 16 rebuilds the tag
										// made in createRequest.
										int keyHigh = this.payloadBuffer.getUnsignedByte((byte) -78);
										int setOffsetX = this.payloadBuffer.getShort((byte) -121);
										int inCameraX = this.payloadBuffer.getUnsignedByte((byte) -81);
										int mulH = this.payloadBuffer.getVarint(-118);
										boolean fromDeferred = (inCameraX & 128) != 0;
										inCameraX &= 127;
										int key = setOffsetX + (keyHigh << -390482992);
										if(!fromDeferred) {
											request = (StreamReader) this.readyQueue.firstNode((byte) 116);
											if(flagSet || request != null) {
												do {
													if(request.tag == key && !flagSet) {
														break;
													}

													request = (StreamReader) this.readyQueue.nextNode(0);
												} while(request != null);
											}
										} else {
											request = (StreamReader) this.deferredQueue.firstNode((byte) 124);
											if(flagSet || request != null) {
												do {
													if(key == request.tag && !flagSet) {
														break;
													}

													request = (StreamReader) this.deferredQueue.nextNode(0);
												} while(request != null);
											}
										}

										// A response for an unknown tag is treated as a stream
										// error.
										if(request == null) {
											throw new IOException();
										}

										// The buffer holds offset + mulH + 5 bytes, or 9 when the
										// low 7 flag bits are nonzero. A negative mulH, or a size
										// beyond Integer.MAX_VALUE, is rejected before allocating.
										int headerExtra = inCameraX != 0 ? 9 : 5;
										if(mulH < 0 || (long) request.offset + mulH + headerExtra > Integer.MAX_VALUE) {
											throw new IOException();
										}

										this.currentRequest = request;
										this.currentRequest.buffer = new ByteStream(this.currentRequest.offset + mulH - -headerExtra);
										this.currentRequest.buffer.putByte((byte) -82, inCameraX);
										this.currentRequest.buffer.putVarint(-1, mulH);
										this.payloadBuffer.position = 0;
										// The 8 header bytes count toward the first 512-byte
										// block, so the first payload chunk is at most 504 bytes.
										this.currentRequest.position = 8;
										if(!flagSet) {
											break step;
										}
									}

									if(~this.currentRequest.position == -1) {
										// A block marker must be the byte -1 (0xFF). Any other
										// byte drops currentRequest, so the next bytes are read as
										// a new header.
										if(~this.payloadBuffer.data[0] != 0) {
											this.currentRequest = null;
											if(!flagSet) {
												break step;
											}
										}

										this.currentRequest.position = 1;
										this.payloadBuffer.position = 0;
										if(!flagSet) {
											break step;
										}
									}

									throw new IOException();
								}
							} else {
								// Reading stops once buffer.position reaches mulH + headerExtra,
								// so the last offset bytes of the buffer are never filled here.
								int total = this.currentRequest.buffer.data.length - this.currentRequest.offset;
								int chunk = 512 - this.currentRequest.position;
								if(~chunk < ~(total - this.currentRequest.buffer.position)) {
									chunk = total - this.currentRequest.buffer.position;
								}

								if(chunk > available) {
									chunk = available;
								}

								this.connection.read(this.currentRequest.buffer.data, chunk, 65, this.currentRequest.buffer.position);
								if(this.xorKey != 0) {
									int index = 0;
									if(flagSet || ~index > ~chunk) {
										do {
											this.currentRequest.buffer.data[index + this.currentRequest.buffer.position] = (byte) XorCipher.apply(this.currentRequest.buffer.data[index + this.currentRequest.buffer.position], this.xorKey);
											index++;
										} while(~index > ~chunk);
									}
								}

								this.currentRequest.buffer.position += chunk;
								this.currentRequest.position += chunk;
								if(this.currentRequest.buffer.position == total) {
									this.currentRequest.unlink2(-29226);
									this.currentRequest.incomplete = false;
									this.currentRequest = null;
									if(!flagSet) {
										break step;
									}
								}

								// After 512 bytes the block restarts: the next read expects the
								// 1-byte marker, and the block then has 511 payload bytes.
								if(this.currentRequest.position == 512) {
									this.currentRequest.position = 0;
								}
							}
						}

						reads++;
					} while(~reads > -101);
				}

				return true;
			} catch (IOException readEx) {
				try {
					this.connection.close(29241);
				} catch (Exception closeEx) {
					;
				}

				++this.errorCount;
				this.connection = null;
				this.connectionState = -2;
				if(~this.countReady(6) == -1 && ~this.queuedTotal((byte) 105) == -1) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Maps a coordinate by quarter turns, taking rotation modulo 4. Example: rotation 6 becomes 2,
	 * and y = 100 gives 3995. Rotation 3 returns 4095 - x. A guard of 55 or less also calls
	 * computeBounds with a null viewport.
	 */
	static final int rotateCoordinate(int guard, int x, int rotation, int y) {
		if(guard <= 55) {
			computeBounds(24, 112, -44, 36, null);
		}

		rotation &= 3;
		rotateCalls++;
		if(rotation == 0) {
			return y;
		} else if(rotation == 1) {
			return x;
		} else {
			return rotation == 2 ? 4095 + -y : -x + 4095;
		}
	}
}
