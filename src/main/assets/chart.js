// The chart pages of the measurement screens, drawn on a canvas with id "chart":
// DrawChart(style, xLabels, lines, linesStyle, assistLines[, ...]) draws line charts (a point is [day, value, label]),
// DrawChart(style, dots, areas) the distribution chart (a dot is [x, y, color, size]), SetValues(values) the statistics table.
var chartW = 0, chartH = 0;

function setChartSize(h, w) {
	chartW = w;
	chartH = h;
}

function canvas(style) {
	var c = document.getElementById('chart');
	c.width = style.width > 0 ? style.width : chartW > 0 ? chartW : window.innerWidth - 16;
	c.height = style.height > 0 ? style.height : chartH > 0 ? chartH : 300;
	var g = c.getContext('2d');
	g.clearRect(0, 0, c.width, c.height);
	g.font = '10px sans-serif';
	return g;
}

// The axis from min to max in steps, the scales x (0..xMax) and y, and the grid with its labels.
function axes(g, style, min, max, xMax, xLabels) {
	var W = g.canvas.width, H = g.canvas.height, left = style.axisX || 25, top = (style.topBorder || 10) + 14, bottom = 20;
	var step = style.axisYStep > 0 ? style.axisYStep : (max - min) / 5 || 1;
	min = Math.floor(min / step) * step;
	max = Math.max(Math.ceil(max / step) * step, min + step);
	var a = {
		x: function (v) { return left + (W - left - 10) * v / Math.max(1, xMax); },
		y: function (v) { return top + (H - top - bottom) * (max - v) / (max - min); }
	};
	g.strokeStyle = style.verticalSegmentLineColor || '#e6e6e6';
	g.fillStyle = style.labelColor || '#000000';
	for (var v = min; v <= max + step / 2; v += step) {
		g.beginPath();
		g.moveTo(left, a.y(v));
		g.lineTo(W - 10, a.y(v));
		g.stroke();
		g.fillText(+v.toFixed(1), 2, a.y(v) + 3);
	}
	(xLabels || []).forEach(function (t, i) {
		if (t) g.fillText(t, a.x(i) - 8, H - 5);
	});
	return a;
}

function DrawChart(style, xLabels, lines, linesStyle, assist) {
	if (linesStyle === undefined)
		return drawDots(style, xLabels, lines);
	var g = canvas(style), vals = [];
	lines.forEach(function (l) { l.forEach(function (p) { vals.push(+p[1]); }); });
	(assist || []).forEach(function (l) { vals.push(+l.value); });
	var min = style.valueMin !== undefined ? style.valueMin : vals.length ? Math.min.apply(null, vals) : 0;
	var max = style.valueMax !== undefined ? style.valueMax : vals.length ? Math.max.apply(null, vals) : 1;
	var a = axes(g, style, min, max, xLabels.length - 1, xLabels);
	(assist || []).forEach(function (l) {
		g.strokeStyle = g.fillStyle = l.color;
		g.beginPath();
		g.moveTo(a.x(0), a.y(l.value));
		g.lineTo(a.x(xLabels.length - 1), a.y(l.value));
		g.stroke();
		if (l.text) g.fillText(l.text, a.x(0) + 2, a.y(l.value) - 2);
	});
	lines.forEach(function (l, k) {
		var s = linesStyle[k] || {};
		g.strokeStyle = g.fillStyle = s.color || '#0564f0';
		g.lineWidth = s.width || 2;
		g.beginPath();
		l.forEach(function (p, i) { i ? g.lineTo(a.x(p[0]), a.y(p[1])) : g.moveTo(a.x(p[0]), a.y(p[1])); });
		g.stroke();
		l.forEach(function (p) {
			if (!s.dotSize) return;
			g.beginPath();
			g.arc(a.x(p[0]), a.y(p[1]), s.dotSize / 2, 0, 2 * Math.PI);
			g.fill();
		});
		g.lineWidth = 1;
		g.fillText(s.name || '', (style.axisX || 25) + 90 * k, 12);
	});
}

function drawDots(style, dots, areas) {
	var g = canvas(style), xs = [1], ys = [0];
	dots.forEach(function (d) { xs.push(+d[0]); ys.push(+d[1]); });
	(areas || []).forEach(function (r) { ys.push(+r.y2); });
	var a = axes(g, style, 0, Math.max.apply(null, ys), Math.max.apply(null, xs), []);
	(areas || []).forEach(function (r) {
		g.strokeStyle = r.color;
		g.strokeRect(a.x(r.x1), a.y(r.y2), a.x(r.x2) - a.x(r.x1), a.y(r.y1) - a.y(r.y2));
	});
	dots.forEach(function (d) {
		g.fillStyle = d[2] || '#0a875d';
		g.beginPath();
		g.arc(a.x(d[0]), a.y(d[1]), (d[3] || 4) / 2, 0, 2 * Math.PI);
		g.fill();
	});
}

function SetValues(v) {
	var rows = [['Systolic', v.minSystolic, v.avgSystolic, v.maxSystolic], ['Diastolic', v.minDiatolic, v.avgDiatolic, v.maxDiatolic],
		['Pulse', v.minPulse, v.avgPulse, v.maxPulse]];
	var h = '<table border="1" cellpadding="4"><tr><th></th><th>Lowest</th><th>Average</th><th>Highest</th></tr>';
	rows.forEach(function (r) { h += '<tr><td>' + r.join('</td><td>') + '</td></tr>'; });
	document.getElementById('values').innerHTML = h + '</table>';
}
